/*
 * Shows a web page in an X5 WebView with JavaScript on, exposes a JBridge built with this activity
 * to the page under the name JBridge, and loads the home_url resource. Messages sent to
 * mTestHandler carry stored cookie values back into the page through its updateJBridgeCookie
 * function.
 */
package com.lorrora.droid;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.lorrora.droid.wxa.R;

import org.json.JSONObject;

/**
 * 浏览器，用 X5 WebView 打开网站，并向页面提供 JBridge
 */
public class BrowserActivity extends Activity {

    private WebView mWebView;

    /**
     * 处理 JBridge 的消息，2 为把 cookie 的值交回页面
     */
    public Handler mTestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 2 is handled; any other message is dropped.
            if (msg.what == 2) {
                String key = msg.getData().getString("keyName");
                // A key never stored reads as the empty string, so the page gets "" rather than
                // null.
                String value = getSharedPreferences("cookie", Context.MODE_PRIVATE).getString(key, "");
                // JSONObject.quote wraps each value in double quotes and escapes inner quotes, so
                // a"b reaches the script as "a\"b" and cannot end the string early.
                mWebView.evaluateJavascript("updateJBridgeCookie(" + JSONObject.quote(key) + ","
                        + JSONObject.quote(value) + ")", null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new JBridge(this), "JBridge");
        //网站内的链接在应用内打开
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getString(R.string.home_url));
    }
}
