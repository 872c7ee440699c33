/*
 * Finds the launcher activity by class name from the package manager's launch intent and builds it
 * with that intent. A tap on layout_my then moves to MainActivity. Each screen's texts and the
 * latest alert dialog are printed.
 */
package com.web.videodownloader.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as a user does, under Robolectric: the launcher that the manifest names, a tap on
 * the start view, and what each screen shows. It asserts nothing and is not part of the test run.
 */
public class Start extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names the launcher only as a class name, so the class is loaded by
        // reflection; the unchecked cast is why the method suppresses that warning.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(launcher, launch).setup().get();
        waitFor(() -> true);
        System.out.println("Start screen (" + launcher.getSimpleName() + "): " + texts(start.getWindow().getDecorView()));

        start.findViewById(R.id.layout_my).performClick();
        // Robolectric only records the intent that the tap starts, so MainActivity is built by
        // hand from that intent to follow the same path a device would.
        Intent next = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        showsTab(main, com.web.videodownloader.pro.fragment.VideoFragment.class);
        System.out.println("Main screen: " + texts(main.getWindow().getDecorView()));
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog: " + shadowOf(help).getTitle() + " - " + shadowOf(help).getMessage());
    }
}
