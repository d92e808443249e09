/*
 * Displays a bundled HTML asset as styled text. The starting intent's data Uri identifies an
 * asset, which is read, decoded as UTF-8 and rendered by Html.fromHtml into a scrollable TextView.
 * New intents that carry data replace what is shown, and tapping the back view closes the
 * activity.
 */
package com.lorrora.droid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lorrora.droid.wxa.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class YueiActivity extends Activity implements OnClickListener {
	private TextView backButton;
	private TextView mPageText;
	private Uri mIntentUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
        Intent i  = getIntent();
        if (i != null) {
            try {
            	mIntentUrl = i.getData();
            } catch(Exception e){}
        }
		// Has to precede the findViewById lookups that rely on this layout.
		setContentView(R.layout.activity_web_preview);
		backButton = findViewById(R.id.text3);
		mPageText = findViewById(R.id.pwebView1);
		mPageText.setMovementMethod(ScrollingMovementMethod.getInstance());
		backButton.setOnClickListener(this);
		loadUrl(mIntentUrl);
	}
	private String read(InputStream in) throws Exception {
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    byte[] buf = new byte[1024];
	    for (;;) {
	        int n = in.read(buf);
	        if(n == -1) break;
	        bos.write(buf, 0, n);
	    }
	    // A single decode over the complete buffer keeps UTF-8 characters that cross a 1024-byte
	    // read boundary whole.
	    return( bos.toString("UTF-8"));
	}

	
	public void loadUrl(Uri uri) {
    	InputStream inf = null;
		try {
			// The Uri string is used unchanged as an asset path, so "help.html" opens that file at
			// the assets root. When the uri is null or the asset is missing, the call throws and
			// is caught, leaving the displayed text unchanged.
			inf = getAssets().open(uri.toString());
			mPageText.setText(Html.fromHtml(read(inf)));
		} catch (Exception e) {
		} finally{
			if (inf!=null) {
	    		try {
	    			inf.close();
				} catch (Exception e2) {
				}
	    	}
		}
	}
	@Override
	public void onClick(View v) {
		finish();
	}
    protected void onNewIntent(Intent intent) {
    	if (intent!=null) {
    		if (intent.getData()!=null) {
    			loadUrl(intent.getData());
			}
		}
    }
}
