/*
 * Robolectric tests that drive BrowserActivity through the same bridge object the page would call.
 * Setup goes through LaunchActivity with consent already stored, builds the browser from the
 * intent it started, and unwraps the X5 view to reach the platform WebView's shadow. Each bridge
 * call is followed by runPosted, so work it posts to the main looper has run before the checks.
 */
package com.lorrora.droid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorrora.droid.wxa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private BrowserActivity browser;
    private WebView webView;
    private ShadowWebView page;
    private JBridge bridge;

    /**
     * Runs every task on the main looper that is due within the next 10 ms, including ones posted
     * with no delay.
     */
    private static void runPosted() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Before
    public void startAsLaunchActivityDoes() {
        // Storing agree=true first makes LaunchActivity go straight to the browser without its
        // dialog; commit writes synchronously so the value is there before the activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("agree", Context.MODE_PRIVATE)
                .edit().putString("agree", "true").commit();
        LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
        runPosted();
        // The browser is built from the exact intent LaunchActivity started.
        Intent intent = shadowOf(launch).getNextStartedActivity();
        browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ViewGroup content = browser.findViewById(android.R.id.content);
        // The content view's only child is the X5 WebView passed to setContentView; getView
        // returns the platform WebView under it, which is what Robolectric shadows.
        webView = (WebView) ((com.tencent.smtt.sdk.WebView) content.getChildAt(0)).getView();
        page = shadowOf(webView);
        // Looked up by the name the activity registered, so a null here means the interface was
        // not added.
        bridge = (JBridge) page.getJavascriptInterface("JBridge");
    }

    @Test
    public void loadsHomeWithJavaScriptAndBridge() {
        assertEquals(browser.getString(R.string.home_url), page.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(bridge != null);
    }

    @Test
    public void cookiesReachThePage() {
        // The embedded quote checks escaping: the expected script shows it as \" inside the string
        // literal.
        bridge.setCookie("token", "a\"b");
        runPosted();
        assertEquals("updateJBridgeCookie(\"token\",\"a\\\"b\")", page.getLastEvaluatedJavascript());

        // A key never set comes back as an empty string, from the handler's default.
        bridge.getCookie("never");
        runPosted();
        assertEquals("updateJBridgeCookie(\"never\",\"\")", page.getLastEvaluatedJavascript());

        // After deletion the page sees the same empty value as for a key never set.
        bridge.delCookie("token");
        runPosted();
        assertEquals("updateJBridgeCookie(\"token\",\"\")", page.getLastEvaluatedJavascript());
    }

    @Test
    public void savesBase64ImageToDownload() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        // The first two bytes are the JPEG start-of-image marker; the rest is filler.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};

        // Input without a data URL prefix must write nothing, which the count of one saved file
        // below checks.
        bridge.saveImage("no image here");
        bridge.saveImage("data:image/jpeg;base64," + Base64.encodeToString(jpeg, Base64.NO_WRAP));
        runPosted();

        File[] saved = download.listFiles((dir, name) -> name.startsWith("wxmp_") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertArrayEquals(jpeg, Files.readAllBytes(saved[0].toPath()));
        // The first broadcast sent is expected to be the media scan for the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    @Test
    public void opensWxScan() {
        bridge.openWxScan();
        runPosted();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals("com.tencent.mm/.ui.LauncherUI", intent.getComponent().flattenToShortString());
        assertTrue(intent.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));

        // checkActivities(true) makes startActivity throw when no installed activity takes the
        // intent, standing in for the app being absent, so the toast fallback runs.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge.openWxScan();
        runPosted();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensLinkOrToastsWhenNoAppTakesIt() {
        bridge.openWxa("weixin://dl/business/?t=abc");
        runPosted();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("weixin://dl/business/?t=abc", intent.getDataString());

        // Same switch as in opensWxScan: with no activity able to take the link, the call must
        // toast instead of starting anything.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge.openWxa("weixin://dl/business/?t=abc");
        runPosted();
        assertEquals("请关注公众号：店铺开店助手", ShadowToast.getTextOfLatestToast());
    }
}
