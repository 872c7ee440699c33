/*
 * Callers queue an item with addItem and then call requestDownload; the worker thread loops on
 * next() and hands each item to download, which streams it to disk, updates the item and posts
 * redraws through refresh. init must run before the first download, because notify and refresh use
 * the context and main-looper handler it stores. On success the main screen, if one is set and not
 * finishing, is asked to show the Video tab.
 */
package com.web.videodownloader.pro.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.web.videodownloader.pro.MainActivity;
import com.web.videodownloader.pro.R;
import com.web.videodownloader.pro.adapter.DownloadAdapter;
import com.web.videodownloader.pro.entry.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

/**
 * The download queue. One worker thread downloads the items not yet started, one at a time, into
 * Common.getVideoDir. The list only changes on the UI thread, so the Download tab's rows stay in
 * step with it.
 */
public class DownManager {
	/**
	 * The DownManager class lock guards this list: the synchronized static methods take it, and so
	 * does the removal that refresh posts.
	 */
	public static LinkedList<DownItem> linkedList = new LinkedList<DownItem>();

	/** The Download tab's adapter, redrawn as the downloads move. */
	public static DownloadAdapter adapter;

	/** The main screen, switched to the Video tab when a download completes. */
	public static MainActivity mainActivity;

	static Context mContext;
	static Handler mHandler;
	/**
	 * Set by requestDownload and cleared by next() when nothing is left to start, both under the
	 * class lock, so a second request while the worker loops starts no second thread.
	 */
	static boolean running = false;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized void addItem(DownItem item) {
		linkedList.add(item);
		if (adapter != null)
			adapter.refresh();
	}

	/**
	 * Starts the worker unless it is running already.
	 */
	public static synchronized void requestDownload() {
		if (running)
			return;
		running = true;
		new Thread(new Runnable() {
			public void run() {
				DownItem item;
				while ((item = next()) != null) {
					download(item);
				}
			}
		}).start();
	}

	/**
	 * Items with status 1 or 2 are skipped, so an item under way or finished is not handed out
	 * again, and finished rows stay in the list.
	 */
	static synchronized DownItem next() {
		for (DownItem item : linkedList) {
			if (item.getStatus() == 0)
				return item;
		}
		running = false;
		return null;
	}

	static void download(final DownItem item) {
		File file = new File(Common.getVideoDir(mContext), item.getName());
		// Marked before any network work, so next() passes over the item even while a failed
		// download waits for its row to be removed.
		item.setStatus(1);
		notify(R.string.noti_start_download, item.getName());
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection con = (HttpURLConnection) new URL(item.getURL()).openConnection();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + con.getResponseCode());
			// getContentLength gives -1 when the server sends no length, and the percent below
			// then stays at 0.
			item.setSize(con.getContentLength());
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(file);
			long done = 0;
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					done += count;
					// Whole percent of the expected size: after the first 8192 of 300000 bytes,
					// 8192*100/300000 gives 2. A redraw is posted only when that number changes,
					// so at most about a hundred per file.
					int progress = item.getSize() > 0 ? (int) (done * 100 / item.getSize()) : 0;
					if (progress != item.getProgress()) {
						item.setProgress(progress);
						refresh(null);
					}
				}
			} finally {
				out.close();
				in.close();
				con.disconnect();
			}
			// The byte count actually written replaces the announced size, which also covers an
			// unknown length.
			item.setSize(done);
			item.setProgress(100);
			item.setStatus(2);
			notify(R.string.noti_download_complete, item.getName());
			if (mainActivity != null && !mainActivity.isFinishing())
				mainActivity.switchVideoAfterDownload();
			refresh(null);
		} catch (Exception e) {
			// Any failure, a non-200 reply included, removes the partial file and, through
			// refresh(item), the item's row.
			file.delete();
			notify(R.string.noti_download_fail, item.getName());
			refresh(item);
		}
	}

	/**
	 * Redraws the Download tab on the UI thread, first dropping the failed item if one is given.
	 */
	static void refresh(final DownItem failed) {
		mHandler.post(new Runnable() {
			public void run() {
				synchronized (DownManager.class) {
					linkedList.remove(failed);
				}
				if (adapter != null)
					adapter.refresh();
			}
		});
	}

	static void notify(int text, String name) {
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(mContext.getString(text))
				.setContentText(name)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(mContext, 0, intent, 0));
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(Common.NOTI_ID, builder.getNotification());
	}
}
