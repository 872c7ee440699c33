/*
 * Covers the start screen and the main screen apart from downloads: the preferences and folder the
 * start screen prepares, tab switching and highlighting, the help dialog on first open, and the
 * exit dialog on back.
 */
package com.web.videodownloader.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.web.videodownloader.pro.entry.Common;
import com.web.videodownloader.pro.fragment.DownloadFragment;
import com.web.videodownloader.pro.fragment.MenuFragment;
import com.web.videodownloader.pro.fragment.VideoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class MainScreenTest extends AppTest {

    @Test
    public void startScreenWritesPreferencesAndOpensMainScreen() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        View spinner = help.findViewById(R.id.prg);
        // The start screen puts an ad view in its ads container.
        assertTrue(((ViewGroup) help.findViewById(R.id.layout_ads)).getChildAt(0) instanceof AdView);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(help);
        // The other preferences are read only after the width preference and the video folder both
        // exist.
        waitFor(() -> sp.contains("width") && new File(Common.getVideoDir(help)).isDirectory());
        assertTrue(sp.getBoolean("first", false));
        assertEquals(2, sp.getInt("bmp", 0));
        // The stored width is the screen width in pixels.
        assertEquals(help.getResources().getDisplayMetrics().widthPixels, sp.getInt("width", 0));
        assertEquals(View.GONE, spinner.getVisibility());

        help.findViewById(R.id.layout_my).performClick();
        // The layout_my row starts MainActivity and finishes the start screen.
        assertEquals(MainActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertTrue(help.isFinishing());
    }

    @Test
    public void tabsSwapFragmentAndHighlight() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen opens on the Video tab.
        showsTab(main, VideoFragment.class);
        assertHighlighted(main, R.id.layout_video);

        main.findViewById(R.id.layout_download).performClick();
        showsTab(main, DownloadFragment.class);
        assertHighlighted(main, R.id.layout_download);

        main.findViewById(R.id.layout_menu).performClick();
        showsTab(main, MenuFragment.class);
        assertHighlighted(main, R.id.layout_menu);

        main.findViewById(R.id.layout_video).performClick();
        showsTab(main, VideoFragment.class);
        assertHighlighted(main, R.id.layout_video);
    }

    /**
     * Exactly one tab has tab_press as its background and the other two have tab_none, judged by
     * the resource each background was created from.
     */
    static void assertHighlighted(MainActivity main, int tab) {
        for (int id : new int[] {R.id.layout_video, R.id.layout_download, R.id.layout_menu}) {
            int drawable = shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
            assertEquals(id == tab ? R.drawable.tab_press : R.drawable.tab_none, drawable);
        }
    }

    @Test
    public void helpDialogShowsOnFirstOpenOnly() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the first open, the latest alert is the help dialog, with its title and message taken
        // from string resources.
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertEquals(main.getString(R.string.help_title), shadowOf(help).getTitle());
        assertEquals(main.getString(R.string.help_msg), shadowOf(help).getMessage());

        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that is always true just drains the main looper once, so the work the button
        // posted gets to run.
        waitFor(() -> true);
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tutorial.getAction());
        assertEquals(Common.HELP_URL, tutorial.getDataString());

        Robolectric.buildActivity(MainActivity.class).setup();
        // A second main screen adds no alert, so the latest alert is still the first screen's help
        // dialog.
        assertSame(help, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void helpDialogCloses() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        help.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertFalse(help.isShowing());
    }

    @Test
    public void backShowsExitDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View black = main.findViewById(R.id.layout_black);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // Back shows the exit dialog with an ad inside it, and the dark overlay behind it.
        assertEquals(View.VISIBLE, black.getVisibility());
        assertNotNull(((ViewGroup) exit.findViewById(R.id.layout_ads)).getChildAt(0));
        exit.findViewById(R.id.layout_no).performClick();
        assertFalse(exit.isShowing());
        // No closes the dialog and hides the overlay.
        assertEquals(View.GONE, black.getVisibility());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back pressed on the dialog itself also hides the overlay once the looper runs.
        exit.onBackPressed();
        waitFor(() -> true);
        assertFalse(exit.isShowing());
        assertEquals(View.GONE, black.getVisibility());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        exit.findViewById(R.id.layout_yes).performClick();
        // Yes finishes the main screen.
        assertTrue(main.isFinishing());
    }
}
