/*
 * Robolectric tests for the policy preview screens, each started with an asset path as its intent
 * data. Every class in SCREENS must show the asset's text in pwebView1 and finish when text3 is
 * clicked; a missing asset must leave the text empty.
 */
package com.lorrora.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.lorrora.droid.wxa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPreviewActivityTest {

    /**
     * All ten classes are expected to share the pwebView1 and text3 view ids, since one loop
     * checks them alike.
     */
    private static final Class<?>[] SCREENS = {WebPreviewActivity.class, SkeActivity.class,
            Ue8xActivity.class, V2Activity.class, V2XActivity.class, V2XPlusActivity.class,
            V2XProActivity.class, YdActivity.class, YueiActivity.class, YxActivity.class};

    private Activity open(Class<?> screen, String asset) {
        // The asset path relative to the assets folder is passed as the intent's data URI.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).setData(Uri.parse(asset));
        return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void everyScreenShowsAssetTextAndBackCloses() {
        for (Class<?> screen : SCREENS) {
            Activity activity = open(screen, "webpage/yinsi.html");
            String text = ((TextView) activity.findViewById(R.id.pwebView1)).getText().toString();
            // The message names the screen and its text, so a failure shows which class broke.
            assertTrue(screen + ": " + text, text.startsWith("用户隐私政策"));

            // text3 acts as the back control.
            activity.findViewById(R.id.text3).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void missingAssetLeavesTextAsLaidOut() {
        // No such asset exists, so the screen must not fail and the view keeps its empty text from
        // the layout.
        Activity activity = open(WebPreviewActivity.class, "webpage/none.html");
        assertEquals("", ((TextView) activity.findViewById(R.id.pwebView1)).getText().toString());
    }
}
