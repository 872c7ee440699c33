/*
 * Gathers constants and static state that several screens share: ad unit ids, the help link, the
 * notification id, the fragment-loading flag, the Video tab's file list and the path of the
 * download folder.
 */
package com.web.videodownloader.pro.entry;

import android.content.Context;
import android.os.Environment;

import com.web.videodownloader.pro.R;
import com.web.videodownloader.pro.data.MyListItem;

import java.io.File;
import java.util.LinkedList;

public class Common {
	// Placeholder ad unit ids: no ad account stands behind them.
	public static final String NEW_ADMOB_ID = "ca-app-pub-0000000000000000/0000000000";
	public static final String NEW_ADMOB_MID = "ca-app-pub-0000000000000000/0000000001";

	public static final String HELP_URL = "http://www.youtube.com/watch?v=NC-T3aNRhPY";

	/**
	 * DownManager posts every notification under this one id, so each new one replaces the one
	 * before.
	 */
	public static final int NOTI_ID = 1;

	/**
	 * Set by MainActivity before a fragment swap and cleared by the fragment once its view is up.
	 */
	public static boolean NOW_LOADING = false;

	/**
	 * The files of the Video tab, newest first, as VideoFragment last read them.
	 */
	public static LinkedList<MyListItem> videoList;

	/**
	 * The app's folder on external storage, where downloads are saved.
	 */
	public static String getVideoDir(Context context) {
		return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name)).getAbsolutePath();
	}
}
