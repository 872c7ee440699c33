/*
 * Runs downloads end to end against a local HTTP server. Each test opens MainActivity with a link
 * as a browser would, answers the save-as dialog and waits for DownManager's worker. It then
 * checks the queue, the saved files, the notification, both tabs and the rate dialog.
 */
package com.web.videodownloader.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.web.videodownloader.pro.download.DownItem;
import com.web.videodownloader.pro.download.DownManager;
import com.web.videodownloader.pro.entry.Common;
import com.web.videodownloader.pro.entry.RateDialog;
import com.web.videodownloader.pro.fragment.DownloadFragment;
import com.web.videodownloader.pro.fragment.VideoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

public class DownloadTest extends AppTest {
    /**
     * Filled with a repeating pattern that isn't all zeros, so a byte compare of the saved file
     * catches a lost or misplaced chunk; 300000 bytes take many 8192-byte reads.
     */
    static final byte[] BODY = new byte[300000];
    HttpServer server;
    String base;
    /** Holds the answers to links with "slow" in them until a test lets them go. */
    CountDownLatch slow = new CountDownLatch(1);
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws IOException {
        for (int i = 0; i < BODY.length; i++)
            BODY[i] = (byte) (i * 31);
        // Port 0 lets the system pick a free port, and base is built from the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Paths that contain "missing" get a 404 with no body, which DownManager treats as a
            // failed download.
            boolean found = !exchange.getRequestURI().getPath().contains("missing");
            try {
                if (exchange.getRequestURI().getPath().contains("slow"))
                    slow.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // A length of -1 tells the server that no body follows.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? BODY.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found)
                    out.write(BODY);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // The latch is released first so that slow replies finish. Failed rows are removed, so the
        // wait ends once every remaining row is complete and no worker is still reading when the
        // server stops.
        slow.countDown();
        waitFor(() -> DownManager.linkedList.stream().allMatch(item -> item.getStatus() == 2));
        server.stop(0);
    }

    /** Opens the main screen with a link as a browser does and answers the save-as dialog. */
    MainActivity download(String link, String typed) {
        // setup takes the activity through create, start and resume, after which the save-as
        // dialog is the latest dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (typed != null)
            ((EditText) dialog.findViewById(R.id.edt_save)).setText(typed);
        dialog.findViewById(R.id.layout_download).performClick();
        assertFalse(dialog.isShowing());
        return main;
    }

    File saved(String name) {
        return new File(Common.getVideoDir(app), name);
    }

    @Test
    public void saveAsDialogQueuesDefaultOrTypedName() {
        // The BROWSABLE category checks that a browser's view intent for the link resolves to
        // MainActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(base + "slowclip.avi")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(MainActivity.class, link).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String hint = ((EditText) dialog.findViewById(R.id.edt_save)).getHint().toString();
        // With nothing typed, the hint offers Video_, then digits, then the link's own extension.
        assertTrue(hint, hint.matches("Video_\\d+\\.avi"));
        dialog.findViewById(R.id.layout_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(DownManager.linkedList.isEmpty());

        // Slow links hold both items on the latch, so the queue stays as built while it is
        // checked, until stopServer releases them.
        download(base + "slowclip.avi", null);
        MainActivity main = download(base + "slow?v=1", "holiday");
        assertTrue(DownManager.linkedList.get(0).getName().matches("Video_\\d+\\.avi"));
        // A typed name gains .mp4 when the link's path has no extension, and the query stays part
        // of the stored URL.
        assertEquals("holiday.mp4", DownManager.linkedList.get(1).getName());
        assertEquals(base + "slow?v=1", DownManager.linkedList.get(1).getURL());
        // Queuing switches the main screen to the Download tab.
        showsTab(main, DownloadFragment.class);
    }

    @Test
    public void copyrightLinkIsRefused() {
        // A link on a refused site gets an alert with this message, and nothing is queued.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.dailymotion.com/video/x1"))).setup().get();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You can't download any copyright issues", shadowOf(refusal).getMessage());
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
        assertTrue(DownManager.linkedList.isEmpty());

        // Back on the refusal closes the screen too, which init left without its tabs.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.dailymotion.com/video/x2"))).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        waitFor(main::isFinishing);
    }

    @Test
    public void queuedLinksArriveWholeOneAfterAnother() throws IOException {
        download(base + "a.mp4", "first");
        download(base + "b.mp4", "second");
        waitFor(() -> DownManager.linkedList.stream().allMatch(item -> item.getStatus() == 2));
        // Each size is the count of bytes read, 300000 here, and each file is named after the
        // typed name plus .mp4.
        for (DownItem item : DownManager.linkedList)
            assertEquals(BODY.length, item.getSize());
        assertArrayEquals(BODY, Files.readAllBytes(saved("first.mp4").toPath()));
        assertArrayEquals(BODY, Files.readAllBytes(saved("second.mp4").toPath()));
    }

    @Test
    public void failedDownloadLeavesNoFileNoRowAndNotifies() {
        // The 404 item fails, leaves the queue and leaves no file, while the item behind it still
        // completes.
        download(base + "missing.mp4", "gone");
        download(base + "c.mp4", "next");
        waitFor(() -> DownManager.linkedList.size() == 1 && DownManager.linkedList.get(0).getStatus() == 2);
        assertEquals("next.mp4", DownManager.linkedList.get(0).getName());
        assertFalse(saved("gone.mp4").exists());
        assertTrue(saved("next.mp4").exists());

        download(base + "missing.mp4", "gone");
        // Getting back to one row means the failed row has been removed, and its failure
        // notification, posted under the shared id, is the latest one.
        waitFor(() -> DownManager.linkedList.size() == 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.noti_download_fail), shadowOf(shadowOf(nm).getNotification(Common.NOTI_ID)).getContentTitle());
    }

    @Test
    public void downloadTabShowsRowsThenVideoTabShowsFile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_download).performClick();
        showsTab(main, DownloadFragment.class);
        // With the queue empty, the list's empty view is visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.noimage).getVisibility());

        // A hand-built row checks how the adapter draws: 1572864 bytes is 1572864/1048576 = 1.5
        // MB, shown with two decimals, and progress 40 shows as 40%.
        DownItem item = new DownItem();
        item.setName("half.mp4");
        item.setStatus(1);
        item.setSize(1572864);
        item.setProgress(40);
        DownManager.linkedList.add(item);
        View row = DownManager.adapter.getView(0, null, null);
        assertEquals("half.mp4", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(String.format("%.2fMB", 1.5f), ((TextView) row.findViewById(R.id.txt_size)).getText().toString());
        assertEquals("40%", ((TextView) row.findViewById(R.id.txt_percent)).getText().toString());
        // Cleared so that the real download below is the only row.
        DownManager.linkedList.clear();

        main = download(base + "slow.mp4", "arrived");
        ListView lv = (ListView) showsTab(main, DownloadFragment.class).getView().findViewById(R.id.lv);
        // The slow reply holds the item, so the Download tab has exactly one row to count.
        assertEquals(1, lv.getAdapter().getCount());
        // Releasing the reply lets the download complete, which switches the main screen to the
        // Video tab.
        slow.countDown();
        VideoFragment videos = (VideoFragment) showsTab(main, VideoFragment.class);
        assertEquals("arrived.mp4", Common.videoList.get(0).getName());
        assertEquals(1, ((GridView) videos.getView().findViewById(R.id.gv)).getAdapter().getCount());
        row = DownManager.adapter.getView(0, null, null);
        assertEquals("COMPLETE", ((TextView) row.findViewById(R.id.txt_percent)).getText().toString());
        // The final size is 300000 bytes, and 300000/1024 = 292.97 rounds to 293KB.
        assertEquals("293KB", ((TextView) row.findViewById(R.id.txt_size)).getText().toString());
        assertTrue(videos.isVisible());
    }

    @Test
    public void rateDialogShowsOnThirdDownloadUntilRated() {
        // The first two downloads bring up no rate dialog; the third does.
        download(base + "1.mp4", "one");
        download(base + "2.mp4", "two");
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);
        MainActivity main = download(base + "3.mp4", "three");
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
        rate.findViewById(R.id.layout_rate).performClick();
        assertFalse(rate.isShowing());
        assertEquals("market://details?id=com.web.videodownloader.pro", shadowOf(main).getNextStartedActivity().getDataString());

        // Storing 5 as the counter makes the next download the sixth, and the committed
        // rate_complete flag keeps the dialog away.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("download", 5).commit();
        download(base + "6.mp4", "six");
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);

        // With the flag cleared, three more downloads from one link under different names take the
        // counter to nine, and the back row of the latest dialog must close it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("rate_complete", false).commit();
        download(base + "9.mp4", "nine");
        download(base + "9.mp4", "ten");
        download(base + "9.mp4", "eleven");
        rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.layout_back).performClick();
        assertFalse(rate.isShowing());
    }
}
