/*
 * Start screen that prepares app state before the tab screen opens. onCreate sets up the download
 * queue, then runs initRunnable on a worker thread. That thread stores a first-run flag, a bitmap
 * sample size and the screen width in the default shared preferences, and starts a second thread
 * to create the video directory. A banner ad loads meanwhile, and its load or failure hides the
 * spinner. A click opens MainActivity and closes this screen.
 */
package com.web.videodownloader.pro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.web.videodownloader.pro.download.DownManager;
import com.web.videodownloader.pro.entry.Common;

import java.io.File;

public class HelpActivity extends Activity {
	SharedPreferences sp;
	SharedPreferences.Editor ed;

	ProgressBar mLoadingProgressBar;
	ProgressDialog mProgress;

	/**
	 * Runs on startThread, not the UI thread, so the display query and the preference commit do
	 * not hold up onCreate.
	 */
	Runnable initRunnable = new Runnable() {
		public void run() {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Sample size is 2 by default and 4 on releases before Honeycomb; on API 10 the stored
			// "bmp" value is 4.
			int bmpSample = 2;

			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
				bmpSample = 4;
			}

			sp = PreferenceManager.getDefaultSharedPreferences(HelpActivity.this);
			ed = sp.edit();
			ed.putBoolean("first", true);
			ed.putInt("bmp", bmpSample);
			ed.putInt("width", dm.widthPixels);
			ed.commit();

			// Directory creation gets its own thread and any exception is dropped, so a failure
			// leaves no trace.
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						final File dir = new File(Common.getVideoDir(HelpActivity.this));
						if(!dir.exists())
							dir.mkdirs();
					} catch (Exception e) {}
				}
			});

			t.start();
		}
	};

	boolean AD_SHOWED = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		DownManager.init(this);
		mLoadingProgressBar = (ProgressBar) findViewById(R.id.prg);

		Thread startThread = new Thread(initRunnable);
		startThread.start();

		initAds();
		showProgress();
	}

	/**
	 * Prepare the loading dialog and dismiss it after a short delay
	 */
	private void showProgress(){

		mProgress = new ProgressDialog(this);
		mProgress.setMessage("Loading...");

		// The Handler is built on the UI thread, so the delayed check runs there 1700 ms later and
		// dismisses the dialog only if it exists and is showing.
		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(mProgress != null){
					if(mProgress.isShowing())
						mProgress.dismiss();
				}
			}
		}, 1700);
	}

	/**
	 * Init Admob for this page
	 */
	protected void initAds() {
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(Common.NEW_ADMOB_MID);

		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);

		LinearLayout layoutAds = (LinearLayout) findViewById(R.id.layout_ads);
		layoutAds.addView(adView);

		// Success and failure both hide the spinner, so it goes away whether or not an ad arrives.
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				mLoadingProgressBar.setVisibility(View.GONE);
				super.onAdLoaded();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				mLoadingProgressBar.setVisibility(View.GONE);
				super.onAdFailedToLoad(errorCode);
			}

		});
	}

	/**
	 * Click Event -> open the main screen
	 */
	public void clickEventMy(View v){
		// Finishing here keeps this screen off the back stack, so Back in MainActivity does not
		// return to it.
		Intent i = new Intent(HelpActivity.this, MainActivity.class);
		startActivity(i);
		finish();
	}
}
