/*
 * Builds a dialog without a title from dialog_rate. Its Go row calls rate and then closes the
 * dialog, and its back row only closes it. The Menu tab calls rate directly.
 */
package com.web.videodownloader.pro.entry;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

import com.web.videodownloader.pro.R;

/**
 * Asks for a rating: Go opens this app's market page, back closes.
 */
public class RateDialog extends Dialog {

	public RateDialog(final Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_rate);

		findViewById(R.id.layout_rate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rate(context);
				dismiss();
			}
		});
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Opens this app's market page and remembers that the user rated, so the dialog shows no more.
	 */
	public static void rate(Context context) {
		// The flag is committed before the market link opens, so it stays set even when no
		// activity can handle the link and the exception below is swallowed.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("rate_complete", true).commit();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
		} catch (Exception e) {
		}
	}
}
