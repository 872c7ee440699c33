/*
 * Fills the Menu tab with the download folder's path and the app's version, and wires three rows.
 * Share opens a chooser for a text message. Rate calls RateDialog.rate directly without showing
 * the dialog. Help opens the help link in a viewer.
 */
package com.web.videodownloader.pro.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.web.videodownloader.pro.R;
import com.web.videodownloader.pro.entry.Common;
import com.web.videodownloader.pro.entry.RateDialog;

/**
 * The Menu tab: where videos are saved, the version, and the share, rate and help rows.
 */
public class MenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_menu, container, false);
		((TextView) view.findViewById(R.id.txt_path)).setText(Common.getVideoDir(getActivity()));
		// If the package lookup fails, the version view keeps the text it has in the layout.
		try {
			String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			((TextView) view.findViewById(R.id.version)).setText("Version " + version);
		} catch (PackageManager.NameNotFoundException e) {
		}

		view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The subject and the body both come from string resources, and the chooser lets
				// the user pick the app that sends them.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_url));
				startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
			}
		});
		view.findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RateDialog.rate(getActivity());
			}
		});
		view.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Common.HELP_URL)));
			}
		});
		// Cleared last, after every view and listener is set.
		Common.NOW_LOADING = false;
		return view;
	}
}
