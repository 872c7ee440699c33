/*
 * Tests the video tab and the viewer against real files. Each test writes these files into the
 * app's video folder with chosen modification times. The grid of MainActivity's VideoFragment
 * lists that folder newest first through the static Common.videoList. A tap on a cell starts
 * VideosActivity with the cell's position, and the viewer tests build that activity by hand from
 * the recorded intent. Pausing and resuming MainActivity after a delete shows that the list is
 * read from disk again. The last test drives ImageLoader directly on a lone ImageView.
 */
package com.web.videodownloader.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.web.videodownloader.pro.entry.Common;
import com.web.videodownloader.pro.fragment.VideoFragment;
import com.web.videodownloader.pro.image.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoTest extends AppTest {

    /**
     * Creates an empty file in the video folder, making the folder first if needed, and sets its
     * modification time, which is what the tab sorts on; the tests never write any content.
     */
    static File video(String name, long modified) throws IOException {
        File dir = new File(Common.getVideoDir(RuntimeEnvironment.getApplication()));
        dir.mkdirs();
        File file = new File(dir, name);
        new FileOutputStream(file).close();
        file.setLastModified(modified);
        return file;
    }

    /**
     * Goes through showsTab to reach VideoFragment's view and returns its grid, the view with id
     * gv.
     */
    static GridView grid(MainActivity main) {
        return (GridView) showsTab(main, VideoFragment.class).getView().findViewById(R.id.gv);
    }

    @Test
    public void videoTabListsFolderNewestFirst() throws IOException {
        // The times are milliseconds since the epoch; 1500000000000 is later than 1000000000000,
        // so new.mp4 must come first and old.mp4 second.
        File old = video("old.mp4", 1000000000000L);
        File recent = video("new.mp4", 1500000000000L);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        GridView gv = grid(main);
        assertEquals(2, gv.getAdapter().getCount());
        assertEquals(recent.getPath(), Common.videoList.get(0).getPath());
        assertEquals(old.getPath(), Common.videoList.get(1).getPath());
        View row = gv.getAdapter().getView(0, null, gv);
        assertEquals("new.mp4", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        // Straight after getView, the cell's image holds the stub drawable; getCreatedFromResId
        // tells which resource built it.
        assertEquals(R.drawable.stub, shadowOf(((ImageView) row.findViewById(R.id.item_img)).getDrawable()).getCreatedFromResId());
        // The noimage view is hidden while the list has entries; the empty-folder test checks the
        // visible case.
        assertEquals(View.GONE, main.findViewById(R.id.noimage).getVisibility());

        row.findViewById(R.id.item_play).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(recent), play.getData());
        // From here on, Robolectric throws ActivityNotFoundException when no activity matches a
        // started intent, so the second play tap fails and the app shows the "Failed..." toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row.findViewById(R.id.item_play).performClick();
        assertEquals("Failed...", ShadowToast.getTextOfLatestToast());

        // The position argument decides the extra, not the view passed: row 0's view with position
        // 1 still gives position 1.
        gv.performItemClick(row, 1, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideosActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("position", -1));

        old.delete();
        // Pausing and resuming alone makes the tab read the folder again: with old.mp4 deleted,
        // the count drops from 2 to 1.
        controller.pause().resume();
        assertEquals(1, gv.getAdapter().getCount());
    }

    @Test
    public void videoTabShowsEmptyViewWithoutFolder() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, grid(main).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.noimage).getVisibility());
    }

    @Test
    public void viewerPagesSharesAndDeletes() throws IOException {
        // a.mp4 is newer, so it sits at position 0 and b.mp4 at position 1, which is the cell
        // tapped below.
        File first = video("a.mp4", 1500000000000L);
        File second = video("b.mp4", 1000000000000L);
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        GridView gv = grid(mainController.get());
        gv.performItemClick(gv.getAdapter().getView(1, null, gv), 1, 0);
        Intent open = shadowOf(mainController.get()).getNextStartedActivity();
        VideosActivity viewer = Robolectric.buildActivity(VideosActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // The pager opens on the position passed in the intent, so it shows b.mp4.
        assertEquals(1, pager.getCurrentItem());
        View page = pager.getChildAt(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.play).getVisibility());

        page.performClick();
        assertEquals(Uri.fromFile(second), shadowOf(viewer).getNextStartedActivity().getData());
        viewer.findViewById(R.id.layout_share).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent is not wrapped here; the file's URI goes directly into EXTRA_STREAM.
        assertEquals(Uri.fromFile(second), share.getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.findViewById(R.id.layout_del).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(viewer.getString(R.string.ru_del), shadowOf(ask).getMessage());
        // The negative button must leave the file in place; only the positive button below deletes
        // it.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertTrue(second.exists());

        viewer.findViewById(R.id.layout_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a confirmed delete, the viewer finishes and only b.mp4 is removed; resuming the
        // main screen then lists one file.
        waitFor(viewer::isFinishing);
        assertFalse(second.exists());
        assertTrue(first.exists());
        mainController.pause().resume();
        assertEquals(1, gv.getAdapter().getCount());

        // A fresh viewer from the same intent is used only to check that layout_back finishes it.
        viewer = Robolectric.buildActivity(VideosActivity.class, open).setup().get();
        viewer.findViewById(R.id.layout_back).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void viewerWithoutExtrasGoesToMainScreen() {
        // With no position extra, the viewer starts MainActivity and finishes itself instead of
        // showing a page.
        VideosActivity viewer = Robolectric.buildActivity(VideosActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void loaderKeepsImageOfPathTheViewShowsNow() throws IOException {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader loader = new ImageLoader(view.getContext());
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.png");
        FileOutputStream out = new FileOutputStream(image);
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        loader.displayImage(view, image.getPath(), 4, 1, 1);
        // A second request for the same view, for a video path that does not exist, comes after
        // the PNG request; the view must end on the stub, so the earlier PNG result must not
        // overwrite it.
        loader.displayImage(view, "/missing.mp4", 4, 1, ImageLoader.VIDEO);
        try {
            // The real-time pause gives any work the loader runs off this thread time to end
            // before the drawable is checked.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        waitFor(() -> true);
        assertEquals(R.drawable.stub, shadowOf(view.getDrawable()).getCreatedFromResId());
        loader.displayImage(view, image.getPath(), 4, 1, 1);
        // No wait follows the repeated request, so the view must get its drawable during that
        // call; the 8-pixel-wide PNG comes back 4 wide with 4 as the third argument.
        assertEquals(4, view.getDrawable().getIntrinsicWidth());
    }
}
