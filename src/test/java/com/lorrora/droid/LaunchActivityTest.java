/*
 * Robolectric tests of the consent step that LaunchActivity shows before the browser. They cover
 * agreeing, a later start with consent already stored, declining, and the two policy links inside
 * the dialog text. Consent lives under key agree in the agree preferences file, which each test
 * reads to check what was stored.
 */
package com.lorrora.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Same preferences file and key that LaunchActivity writes, read here to check what was
     * stored.
     */
    private SharedPreferences agreePrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("agree", Context.MODE_PRIVATE);
    }

    /**
     * Lets tasks posted to the main looper within 10 ms run, as the activity starts the browser
     * after a post.
     */
    private static void runPosted() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Test
    public void agreeStoresChoiceAndOpensBrowser() {
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        // With no stored consent the first start must show the dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // The positive button is agree; the negative one is disagree.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runPosted();

        assertEquals("true", agreePrefs().getString("agree", null));
        assertEquals(BrowserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The launch screen finishes itself so back does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStartGoesStraightToBrowser() {
        agreePrefs().edit().putString("agree", "true").commit();
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        runPosted();

        // A stored "true" skips the dialog entirely, so no dialog was ever created.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(BrowserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeEndsProcessAndStoresNothing() {
        Robolectric.setupActivity(LaunchActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runPosted();

        // Declining ends the app process instead of finishing the activity, and must leave no
        // consent value behind.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(agreePrefs().contains("agree"));
    }

    @Test
    public void linksInTextOpenPolicyPages() {
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        // The dialog's message view is a TextView whose text carries clickable spans for the
        // links.
        TextView text = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Exactly two links are expected, one per policy page.
        assertEquals(2, spans.length);
        for (ClickableSpan span : spans) {
            // The span's own visible text decides which page it must open.
            String title = spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
            span.onClick(text);
            runPosted();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebPreviewActivity.class.getName(), started.getComponent().getClassName());
            // 《用户隐私政策》 must open yinsi.html and the other link fuwu.html, passed as the intent's
            // data string.
            assertEquals(title.equals("《用户隐私政策》") ? "webpage/yinsi.html" : "webpage/fuwu.html",
                    started.getDataString());
        }
    }
}
