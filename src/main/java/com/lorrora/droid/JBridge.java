/*
 * Exposes methods to the page scripts in BrowserActivity's web view: opening an external app's
 * scanner or a parsed link, saving a base64 data URL into the Download folder, and keeping
 * key/value pairs in the private "cookie" preferences. The launch and save methods post their work
 * through a Handler, so the script call returns at once and a failure only shows a toast. Each
 * cookie method ends by sending message 2 with the key name to the activity's mTestHandler, after
 * any preference write has been committed.
 */
package com.lorrora.droid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 浏览器JS交互
 */
public class JBridge {

    /**
     * Owning activity: it supplies the context for intents, toasts and preferences, and the
     * mTestHandler that receives the cookie notices.
     */
    private BrowserActivity ctx;

    public JBridge(BrowserActivity ctx) {
        this.ctx = ctx;
    }

    @JavascriptInterface
    public void openWxScan() {
        // The Handler is bound to the calling thread's Looper, so the intent is started only after
        // this method has returned to the script.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
                intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_VIEW);
                // Any launch failure, such as the target package not being present, becomes a long
                // toast instead of an exception thrown back to the page.
                try {
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(ctx, "未安装微信", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @JavascriptInterface
    public void openWxa(final String link) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null link makes Uri.parse throw, which ends in the same toast branch as a
                    // link that no activity can open.
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(ctx, "请关注公众号：店铺开店助手", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @JavascriptInterface
    public void saveImage(final String images) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                // Expects a data URL such as "data:image/png;base64,AAAA". Only the text after the
                // first "base64," marker is decoded, and without the marker the index 1 lookup
                // throws and the failure toast appears. The bytes are written unchanged to
                // Download/wxmp_<current millis>.jpg, whatever the source format.
                try {
                    //将base64转换成图片
                    byte[] bytes = Base64.decode(images.split("base64,")[1], Base64.DEFAULT);
                    // 保存图片
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/wxmp_" + System.currentTimeMillis() + ".jpg";
                    try (OutputStream os = new FileOutputStream(path)) {
                        os.write(bytes);
                        os.flush();
                    }
                    // 通知系统图库更新
                    Uri uri = Uri.fromFile(new File(path));
                    // The gallery is told twice, once by a scan broadcast and once through
                    // MediaScannerConnection, and both calls declare the file as image/jpeg.
                    Intent intentBroadCast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    ctx.sendBroadcast(intentBroadCast);
                    MediaScannerConnection.scanFile(ctx, new String[]{path},
                            new String[]{"image/jpeg"}, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, "图片保存失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @JavascriptInterface
    public void setCookie(String key, String value) {
        // Null is stored as an empty string, so a later read sees an empty value rather than a
        // missing key.
        if (value == null) value = "";
        ctx.getSharedPreferences("cookie", Context.MODE_PRIVATE).edit().putString(key, value).commit();
        System.out.println("Set-cookie:" + key);
        // This is sent after the synchronous commit, so the stored value is already in place when
        // the handler receives the key.
        updateJBridgeCookie(key);
    }

    @JavascriptInterface
    public void delCookie(String key) {
        ctx.getSharedPreferences("cookie", Context.MODE_PRIVATE).edit().remove(key).commit();
        updateJBridgeCookie(key);
    }

    @JavascriptInterface
    public void getCookie(String key) {
        // Stores nothing; it only sends the same key notice that setCookie and delCookie send.
        updateJBridgeCookie(key);
    }

    private void updateJBridgeCookie(String key) {
        Message msg = Message.obtain();
        msg.what = 2;

        // Only the key travels in the message, under "keyName"; the value itself stays in the
        // "cookie" preferences.
        Bundle b = new Bundle();
        b.putString("keyName", key);
        msg.setData(b);

        // Queued on mTestHandler with a 1 ms delay, so the handling runs on that handler's thread
        // and not inside the script call.
        ctx.mTestHandler.sendMessageDelayed(msg, 1);
    }
}
