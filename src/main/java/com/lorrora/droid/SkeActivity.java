/*
 * Preview screen that shows an HTML file from the app's assets as styled, scrollable text. The
 * asset path arrives as the intent's data Uri, in onCreate and again in onNewIntent. loadUrl opens
 * the path, read() turns the bytes into a string, and Html.fromHtml renders it into the text view.
 * Tapping the view with id text3 closes the screen.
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
import android.widget.TextView;

import com.lorrora.droid.wxa.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 网页预览
 */
public class SkeActivity extends Activity implements View.OnClickListener {

    /**
     * Asset-relative path from the launching intent; it stays null when the intent carries no
     * data.
     */
    private Uri mIntentUrl;

    private TextView backButton;
    private TextView mPageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        Intent intent = getIntent();
        if (intent != null) {
            try {
                mIntentUrl = intent.getData();
            } catch (Exception e) {
            }
        }
        setContentView(R.layout.activity_web_preview);
        backButton = findViewById(R.id.text3);
        mPageText = findViewById(R.id.pwebView1);
        // Lets the TextView scroll long pages by itself, without a surrounding ScrollView.
        mPageText.setMovementMethod(ScrollingMovementMethod.getInstance());
        backButton.setOnClickListener(this);
        loadUrl(mIntentUrl);
    }


    /**
     * 从输入流中按 UTF-8 读取字符串
     */
    private String read(InputStream inputStream) throws Exception {
        // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across two
        // 1024-byte reads still decodes correctly.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }
        return new String(byteArrayOutputStream.toByteArray(), "UTF-8");
    }

    public void loadUrl(Uri url) {
        InputStream inputStream = null;
        try {
            // A null Uri, a missing asset or a read error all end in the silent catch, leaving the
            // text view as it was.
            inputStream = getAssets().open(url.toString());
            //从 assets 中读取 HTML 文本
            mPageText.setText(Html.fromHtml(read(inputStream)));
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs only when an existing instance is reused for a new intent. An intent without data
        // is ignored, and the current page stays.
        if (intent != null && intent.getData() != null) {
            loadUrl(intent.getData());
        }
    }
}
