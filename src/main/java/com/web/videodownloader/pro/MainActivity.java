/*
 * Tab screen that hosts three fragments, video, download and menu, in content_frame, and is the
 * entry point for links opened with the app. When the intent carries a data URI, init picks a file
 * extension from the URI text, asks for a file name, queues a DownItem with DownManager and opens
 * the download tab. Every tab change follows one path: the static SELECTMODE is set, then uiChange
 * posts to mHandler from a new thread, and mHandler recolours the tab backgrounds and swaps in a
 * fresh fragment on the UI thread. The Back key opens an exit dialog that carries a second ad.
 */
package com.web.videodownloader.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.web.videodownloader.pro.download.DownItem;
import com.web.videodownloader.pro.download.DownManager;
import com.web.videodownloader.pro.entry.Common;
import com.web.videodownloader.pro.entry.RateDialog;
import com.web.videodownloader.pro.fragment.DownloadFragment;
import com.web.videodownloader.pro.fragment.MenuFragment;
import com.web.videodownloader.pro.fragment.VideoFragment;

public class MainActivity extends FragmentActivity{

	FragmentManager mFragmentManager;
	FrameLayout layoutBackground,contentFrame;
	RelativeLayout layoutVideo, layoutDownload,layoutMenu;
	/**
	 * Tab codes; SELECTMODE is static, so the chosen tab is shared across instances and is read by
	 * mHandler after uiChange.
	 */
	public final static int VIDEO = 1,DOWNLOAD = 2,MENU = 3;
	public static int SELECTMODE = VIDEO;
	Dialog exitDialog;

	/**
	 * Set while init handles a link, and read later by the download dialog's click listener.
	 */
	String fileName, fileExt;
	Uri URI;

	SharedPreferences sp;
	SharedPreferences.Editor ed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tab);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the notification posted under Common.NOTI_ID when this screen opens.
		nm.cancel(Common.NOTI_ID);
		// Opened from a link, the start screen has not run, so the download queue is set up here too.
		DownManager.init(this);
		// Keeps this instance in a static field of DownManager.
		DownManager.mainActivity = this;

		init();

		initAds();
	}

	/**
	 * Init Admob for this page
	 */
	protected void initAds() {
		// The exit dialog's medium-rectangle ad uses Common.NEW_ADMOB_MID, while the bottom banner
		// further down uses Common.NEW_ADMOB_ID.
		AdView adViewExit = new AdView(this);
		adViewExit.setAdSize(AdSize.MEDIUM_RECTANGLE);
		adViewExit.setAdUnitId(Common.NEW_ADMOB_MID);

		AdRequest requestExit = new AdRequest.Builder().build();
		adViewExit.loadAd(requestExit);

		exitDialog = new Dialog(this);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
		RelativeLayout layoutCancel = (RelativeLayout)layout.findViewById(R.id.layout_no);
		RelativeLayout layoutYes = (RelativeLayout)layout.findViewById(R.id.layout_yes);
		LinearLayout layoutExitAds = (LinearLayout)layout.findViewById(R.id.layout_ads);
		layoutExitAds.addView(adViewExit);


		exitDialog.setContentView(layout);
		// Cancelling by Back or by touching outside must hide the dark overlay that onKeyDown
		// showed, as the No button does.
		exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				layoutBackground.setVisibility(View.GONE);
			}
		});

		layoutCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				layoutBackground.setVisibility(View.GONE);
			}
		});

		layoutYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				layoutBackground.setVisibility(View.GONE);
				finish();
			}
		});

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(Common.NEW_ADMOB_ID);

		AdRequest request = new AdRequest.Builder().build();
		// Initiate a generic request to load it with an ad
		adView.loadAd(request);

		LinearLayout layoutAds = (LinearLayout) findViewById(R.id.layout_ads);
		layoutAds.addView(adView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so it shows the exit dialog instead of finishing the activity.
		// Other keys, such as volume, go on to the system.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			layoutBackground.setVisibility(View.VISIBLE);
			exitDialog.show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	void init(){
		sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		ed = sp.edit();

		// A data URI means the app was opened on a link, so the download tab is chosen and a
		// download is offered.
		if(getIntent().getData() != null){
			SELECTMODE = DOWNLOAD;

			URI = getIntent().getData();

			boolean downloadable = false;	

			// matches needs the whole string to fit, so .* on both sides finds the word anywhere
			// in the URI. In this case init returns before the tab views are bound and the first
			// fragment is placed.
			if(URI.toString().matches(".*dailymotion.*")){
				AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.this);
				dlg.setMessage("You can't download any copyright issues");
				dlg.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				// Back on the alert closes the screen as OK does, since init stops here.
				dlg.show().setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				return;
			}

			// The first matching pattern wins, and the unescaped dot matches any character. For
			// .../clip.mp4?f=3gp the text "=3gp" fits this first test, so the extension is .3gp,
			// not .mp4.
			if(URI.toString().matches(".*.3gp.*")){
				downloadable = true;
				fileExt = ".3gp";
			}

			else if(URI.toString().matches(".*.mp4.*")){
				downloadable = true;
				fileExt = ".mp4";
			}

			else if(URI.toString().matches(".*.avi.*")){
				downloadable = true;
				fileExt = ".avi";
			}

			else if(URI.toString().matches(".*.mp3.*")){
				downloadable = true;
				fileExt = ".mp3";
			}

			else if(URI.toString().matches(".*.wmv.*")){
				downloadable = true;
				fileExt = ".wmv";
			}

			else if(URI.toString().matches(".*.wma.*")){
				downloadable = true;
				fileExt = ".wma";
			}

			else if(URI.toString().matches(".*.mpg.*")){
				downloadable = true;
				fileExt = ".mpg";
			}

			else if(URI.toString().matches(".*.flv.*")){
				downloadable = true;
				fileExt = ".flv";
			}

			else if(URI.toString().matches(".*.mkv.*")){
				downloadable = true;
				fileExt = ".mkv";
			}

			else if(URI.toString().matches(".*.swf.*")){
				downloadable = true;
				fileExt = ".swf";
			}

			else if(URI.toString().matches(".*.mov.*")){
				downloadable = true;
				fileExt = ".mov";
			}

			else{
				downloadable = true;
				fileExt = ".mp4";
			}

			if(downloadable){
				// The default name is Video_ plus the current time in milliseconds plus the
				// extension, e.g. Video_123.mp4 at 123 ms.
				fileName = "Video_"+System.currentTimeMillis() + fileExt;
				try{
					final Dialog dlg = new Dialog(MainActivity.this);
					dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					RelativeLayout layout = (RelativeLayout)LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_download, null);
					final EditText edt = (EditText)layout.findViewById(R.id.edt_save);
					// The default is set as a hint, not as text, so an untouched field reads empty
					// and the default is kept.
					edt.setHint(fileName);
					RelativeLayout layoutCancel = (RelativeLayout)layout.findViewById(R.id.layout_cancel);
					RelativeLayout layoutDownload = (RelativeLayout)layout.findViewById(R.id.layout_download);

					dlg.setContentView(layout);

					layoutCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					});

					layoutDownload.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DownItem item = new DownItem();

							// A typed name gets the extension added: "trip" becomes "trip.mp4".
							if(!edt.getText().toString().equals("")){
								fileName = edt.getText().toString()+fileExt;
							}

							item.setName(fileName);
							item.setURL(URI.toString());
							item.setStatus(0);
							// The item is added to the queue before requestDownload is called,
							// with status 0 as set for every new item here.
							DownManager.addItem(item);
							DownManager.requestDownload();

							// The stored count is raised and saved before the check: counts 3 and
							// 6 show the rate dialog, while 4 and 5 do not.
							int downCount = sp.getInt("download", 0);
							downCount++;

							boolean alreadyRated = sp.getBoolean("rate_complete", false);

							ed.putInt("download", downCount);
							ed.commit();

							// Ask for a rating on every third download until rated
							if(!alreadyRated){
								if(downCount % 3 == 0){
									RateDialog rateDlg = new RateDialog(MainActivity.this);
									rateDlg.show();					
								}
							}

							dlg.dismiss();

							// SELECTMODE is still DOWNLOAD from above, so this redraw shows the
							// download tab.
							uiChange();
						}
					});

					dlg.show();
				}catch(Exception e){
					DownItem item = new DownItem();
					item.setName(fileName);
					item.setURL(URI.toString());
					item.setStatus(0);
					DownManager.addItem(item);
					DownManager.requestDownload();
				}
			}
		}

		else{
			// Opened without a link: the video tab is chosen and the help dialog may show.
			SELECTMODE  = VIDEO;
			showHelpDialog();
		}

		layoutBackground = (FrameLayout)findViewById(R.id.layout_black);
		contentFrame = (FrameLayout)findViewById(R.id.content_frame);
		layoutVideo = (RelativeLayout)findViewById(R.id.layout_video);
		layoutDownload = (RelativeLayout)findViewById(R.id.layout_download);
		layoutMenu = (RelativeLayout)findViewById(R.id.layout_menu);

		VideoFragment videoFragment = new VideoFragment();
		mFragmentManager = getSupportFragmentManager();
		// This first fragment is replaced again when uiChange, at the end of init, redraws for
		// SELECTMODE. commitAllowingStateLoss lets the commit go through even after state has been
		// saved.
		mFragmentManager.beginTransaction().replace(R.id.content_frame, videoFragment).commitAllowingStateLoss();

		uiChange();
	}

	private void showHelpDialog(){
		// The flag is saved before the dialog shows, so the help appears only on the first run,
		// however it is closed.
		boolean firstShow = sp.getBoolean("show_help", false);
		if(!firstShow){
			ed.putBoolean("show_help", true);
			ed.commit();

			AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.this);
			dlg.setTitle(getResources().getString(R.string.help_title));
			dlg.setMessage(getResources().getString(R.string.help_msg));

			dlg.setNegativeButton(getResources().getString(R.string.help_close),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});

			dlg.setPositiveButton(getResources().getString(R.string.help_tutorial),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					try{
						// Errors opening the help page, such as no app to handle the link, are
						// dropped.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Common.HELP_URL)); 
						startActivity(intent);
					}catch(Exception e){

					}
				}
			});
			dlg.show();
		}
	}

	public void switchVideoAfterDownload(){
		SELECTMODE = VIDEO;
		// Redraws only while Common.NOW_LOADING is false; mHandler sets it to true each time it
		// runs.
		if(!Common.NOW_LOADING){
			uiChange();
		}
	}

	public void clickEventVideo(View v){
		SELECTMODE = VIDEO;
		if(!Common.NOW_LOADING){
			uiChange();
		}
	}

	public void clickEventMenu(View v){
		SELECTMODE = MENU;
		if(!Common.NOW_LOADING){
			uiChange();
		}
	}

	public void clickEventDownload(View v){
		SELECTMODE = DOWNLOAD;
		if(!Common.NOW_LOADING){
			uiChange();
		}
	}

	/**
	 * Built as a field on the UI thread, so handleMessage runs there whatever thread sends the
	 * message. Any exception, such as one from a tab view not yet bound, is dropped.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			try{
				Common.NOW_LOADING = true;
				if(SELECTMODE == VIDEO){
					layoutVideo.setBackgroundResource(R.drawable.tab_press);
					layoutMenu.setBackgroundResource(R.drawable.tab_none);
					layoutDownload.setBackgroundResource(R.drawable.tab_none);
					mFragmentManager.beginTransaction().replace(R.id.content_frame, new VideoFragment()).commitAllowingStateLoss();
				}else if(SELECTMODE == MENU){
					layoutVideo.setBackgroundResource(R.drawable.tab_none);
					layoutMenu.setBackgroundResource(R.drawable.tab_press);
					layoutDownload.setBackgroundResource(R.drawable.tab_none);			

					mFragmentManager.beginTransaction().replace(R.id.content_frame, new MenuFragment()).commitAllowingStateLoss();
				}else{
					layoutVideo.setBackgroundResource(R.drawable.tab_none);
					layoutMenu.setBackgroundResource(R.drawable.tab_none);
					layoutDownload.setBackgroundResource(R.drawable.tab_press);
					mFragmentManager.beginTransaction().replace(R.id.content_frame, new DownloadFragment()).commitAllowingStateLoss();
				}
			}catch (Exception e) {
			}
		}
	};

	/**
	 * The fragment swap is not done before this returns: the new thread only sends an empty
	 * message, and mHandler does the work later on the UI thread.
	 */
	void uiChange(){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}
}
