package com.lorrora.droid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as Android does, through the manifest's MAIN/LAUNCHER activity, with Robolectric
 * as its host, and prints what its first screen shows. Not in the default test run:
 * {@code mvn -q test -Dtest=Start}
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolved through the package manager as a launcher would, so changing the manifest's
        // launch activity needs no edit here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start and resume, so the first dialog is already showing.
        Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup();

        // Each Robolectric test starts with empty preferences, so the consent dialog is the first
        // screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(launcher.getSimpleName() + " shows a dialog:");
        // The title is a custom view, not the dialog's plain title.
        System.out.println(((TextView) shadowOf(dialog).getCustomTitleView()).getText());
        System.out.println(((TextView) shadowOf(dialog).getView()).getText());
        System.out.println("[" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
                + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
    }
}
