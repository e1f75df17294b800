package com.quanevo.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (the README's command, not part of the tests): launches the app as Android would, against the
 * server that server.url names, and prints what the user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Built like the launcher intent, so LaunchActivity starts the way it does on a device.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        // WebMain is read only after LaunchActivity has finished, because it is the activity
        // LaunchActivity started.
        StartupTest.idleUntil(launch::isFinishing);
        WebMain main = Robolectric.buildActivity(WebMain.class, shadowOf(launch).getNextStartedActivity()).setup().get();
        System.out.println("Page: " + StartupTest.page(main).getLastLoadedUrl());
        // This is null when no dialog appeared, for example when the server raised nothing to
        // report.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
        }
    }
}
