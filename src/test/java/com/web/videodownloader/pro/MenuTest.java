/*
 * Checks the menu tab of MainActivity under Robolectric. A tap on the menu tab brings up
 * MenuFragment, which shows the video folder path and the version text. Its share, rate and help
 * rows each start an activity, and the test reads each one back from the shadow's queue of started
 * intents in the order the rows were tapped. A tap on the video tab then brings VideoFragment
 * back.
 */
package com.web.videodownloader.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.web.videodownloader.pro.entry.Common;
import com.web.videodownloader.pro.fragment.MenuFragment;
import com.web.videodownloader.pro.fragment.VideoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuTest extends AppTest {

    @Test
    public void menuShowsFolderVersionAndRows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_menu).performClick();
        View menu = showsTab(main, MenuFragment.class).getView();
        assertEquals(Common.getVideoDir(main), ((TextView) menu.findViewById(R.id.txt_path)).getText().toString());
        assertEquals("Version 1.0", ((TextView) menu.findViewById(R.id.version)).getText().toString());

        menu.findViewById(R.id.share).performClick();
        // The started intent carries the send intent inside EXTRA_INTENT, as a chooser does, so
        // the action and text are read from that inner intent.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_url), share.getStringExtra(Intent.EXTRA_TEXT));

        menu.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=com.web.videodownloader.pro", shadowOf(main).getNextStartedActivity().getDataString());
        // Besides opening the market page, the rate tap stores rate_complete as true in the
        // default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("rate_complete", false));

        menu.findViewById(R.id.help).performClick();
        assertEquals(Common.HELP_URL, shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.layout_video).performClick();
        showsTab(main, VideoFragment.class);
    }
}
