/*
 * Builds the Download tab's list on DownManager's own queue and keeps its adapter in
 * DownManager.adapter, so redraws posted by the worker reach the rows on screen.
 */
package com.web.videodownloader.pro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.web.videodownloader.pro.R;
import com.web.videodownloader.pro.adapter.DownloadAdapter;
import com.web.videodownloader.pro.download.DownManager;
import com.web.videodownloader.pro.entry.Common;

/**
 * The Download tab: the download queue, redrawn by DownManager as the downloads move.
 */
public class DownloadFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_download, container, false);
		ListView lv = (ListView) view.findViewById(R.id.lv);
		lv.setEmptyView(view.findViewById(R.id.noimage));
		// Each time the view is created, a new adapter replaces the one kept for an older view.
		DownManager.adapter = new DownloadAdapter(getActivity(), DownManager.linkedList);
		lv.setAdapter(DownManager.adapter);
		// Cleared only once the list is bound, as the other tabs do.
		Common.NOW_LOADING = false;
		return view;
	}
}
