/*
 * Gives the screen tests a common runner and three helpers: waitFor polls while draining the main
 * looper, showsTab uses it to wait for a tab swap, and texts joins the text a view tree shows.
 */
package com.web.videodownloader.pro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.web.videodownloader.pro.download.DownManager;
import com.web.videodownloader.pro.entry.Common;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Clears the app's static state before each test and lets its worker threads and the main looper
 * run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetStatics() {
        // These statics outlive any one activity, so without this reset a queue, adapter or screen
        // from an earlier test could show up in the next one.
        Common.NOW_LOADING = false;
        Common.videoList = null;
        DownManager.linkedList.clear();
        DownManager.adapter = null;
        DownManager.mainActivity = null;
    }

    public static void waitFor(BooleanSupplier condition) {
        // The wait lasts up to 10 seconds, checking about every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Draining the main looper on each turn runs what background threads posted, such as
            // DownManager's redraws, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until MainActivity's worker has put up the given tab's fragment. */
    public static Fragment showsTab(MainActivity main, Class<?> tab) {
        try {
            // The pause lets the worker begin the swap, so a fragment of the same class that is
            // already shown is less likely to end the wait early.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        waitFor(() -> !Common.NOW_LOADING && tab.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The texts a view shows, on one line. */
    public static String texts(View view) {
        if (!view.isShown())
            return "";
        // Any TextView subclass, buttons and edit fields included, counts as a leaf that ends in "
        // | ".
        if (view instanceof TextView)
            return ((TextView) view).getText() + " | ";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
