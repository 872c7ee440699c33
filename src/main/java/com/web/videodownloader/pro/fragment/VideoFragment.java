/*
 * Shows the download folder's files in a grid and opens VideosActivity with the tapped position.
 * onResume rebuilds the list each time, stores it in Common.videoList and binds a new VideoAdapter
 * that draws video thumbnails.
 */
package com.web.videodownloader.pro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.web.videodownloader.pro.R;
import com.web.videodownloader.pro.VideosActivity;
import com.web.videodownloader.pro.adapter.VideoAdapter;
import com.web.videodownloader.pro.data.MyListItem;
import com.web.videodownloader.pro.entry.Common;
import com.web.videodownloader.pro.image.ImageLoader;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * The Video tab: the files of the video folder, newest first, two to a row.
 */
public class VideoFragment extends Fragment {
	GridView gv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_video, container, false);
		// Kept as a field because onResume, which runs after onCreateView, binds the adapter to
		// this grid.
		gv = (GridView) view.findViewById(R.id.gv);
		gv.setEmptyView(view.findViewById(R.id.noimage));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent i = new Intent(getActivity(), VideosActivity.class);
				// Only the index goes into the intent, and it counts in the order that onResume
				// stored in Common.videoList.
				i.putExtra("position", position);
				startActivity(i);
			}
		});
		Common.NOW_LOADING = false;
		return view;
	}

	/**
	 * The folder is read again each time the tab comes back, as after the viewer deleted a file.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LinkedList<MyListItem> list = new LinkedList<MyListItem>();
		File[] files = new File(Common.getVideoDir(getActivity())).listFiles();
		// listFiles gives null when the folder is missing or can't be read, and the tab then shows
		// its empty view.
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// Newest first: a file changed at 2000 ms sorts before one changed at 1000 ms.
					// Comparing Long values avoids the overflow that casting the difference to int
					// could cause.
					return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
				}
			});
			for (File file : files) {
				// Subfolders are left out of the list.
				if (file.isFile())
					list.add(new MyListItem(file.getName(), file.getAbsolutePath()));
			}
		}
		Common.videoList = list;
		gv.setAdapter(new VideoAdapter(getActivity(), list, ImageLoader.VIDEO));
	}
}
