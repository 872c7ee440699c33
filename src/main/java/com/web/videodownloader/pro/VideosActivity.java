/*
 * Shows the downloaded videos one per page in a swipeable pager, starting at the index passed in
 * the launching intent's "position" extra, and lets the user open, share or delete the video on
 * the visible page. The videos come from the shared static Common.videoList, and if the intent has
 * no extras or that list is null, the user is sent to MainActivity instead. A page-change listener
 * keeps mPosition on the visible page, and every action reads it. Deleting runs on a worker
 * thread, then a main-thread handler asks for a media refresh, returns the save directory and
 * saved flag as the result, and closes the activity.
 */
package com.web.videodownloader.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.web.videodownloader.pro.data.MyListItem;
import com.web.videodownloader.pro.entry.Common;

import java.io.File;
import java.util.LinkedList;

public class VideosActivity extends Activity {

    /**
     * Index of the page on screen. It starts from the "position" extra, is updated on each page
     * change, and picks the file that open, share and delete act on.
     */
    int mPosition;
    AlbumPagerAdapter albumPagerAdapter;
    /**
     * Video directory from Common.getVideoDir. It is returned to the caller under "dir" and is
     * also the target of the broadcast sent after a delete.
     */
    String saveDir;
    String saveExtension = ".png";
    /**
     * Holds the same list object as Common.videoList, so the pager reads its size and items
     * directly from the shared list.
     */
    LinkedList<MyListItem> imagelist;
    /**
     * Sent back to the caller as the "saved" result extra, alongside the directory.
     */
    boolean SAVED = false;
    ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_videos);

        // Without extras there is no start position to read, so the user goes to the main screen
        // and this activity closes before init runs.
        if (getIntent().getExtras() == null) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        } else {

            init();

        }
    }

    /**
     * Builds a smart banner in code and appends it to the layout_ads container, using an ad
     * request with no extra options.
     */
    protected void initAds() {

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Common.NEW_ADMOB_ID);
        adView.loadAd(new AdRequest.Builder().build());
        LinearLayout layoutAds = (LinearLayout)findViewById( R.id.layout_ads );
        layoutAds.addView(adView);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handler for the layout's back button. It closes with the exit animation and does not set a
     * result here.
     */
    public void clickEventBack(View v) {
        finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * Must run after setContentView, because it looks up the title and pager views.
     */
    void init() {

        mPosition = getIntent().getExtras().getInt("position");
        TextView title = (TextView) findViewById(R.id.title);
        imagelist = Common.videoList;
        title.setText("Video");
        saveDir = Common.getVideoDir(VideosActivity.this);

        mPager = (ViewPager) findViewById(R.id.pager);
        // If the shared list has not been filled, the pager has nothing to show, so control falls
        // back to the main screen.
        if (imagelist == null) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();

        } else {
            albumPagerAdapter = new AlbumPagerAdapter(this, imagelist);
            mPager.setAdapter(albumPagerAdapter);
            // Keeping mPosition in step with the visible page makes delete, share and tap-to-open
            // act on the video the user is looking at.
            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    mPosition = position;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // This is set after the adapter is attached so the pager can jump straight to the
            // requested page. For example, position 3 opens the fourth video.
            mPager.setCurrentItem(mPosition);
        }
        initAds();
    }


    /**
     * The back key is handled here so the caller gets RESULT_OK with "dir" and "saved" before the
     * activity finishes. The super call still runs afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent();
            i.putExtra("dir", saveDir);
            i.putExtra("saved", SAVED);
            setResult(RESULT_OK, i);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for confirmation first. Choosing no only dismisses the dialog.
     */
    public void clickEventDelete(View v) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setMessage(getResources().getString(R.string.ru_del));
        dlg.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The file delete runs off the main thread. It then sends what 0 to the handler so
                // that setting the result and finishing happen on the main thread.
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        File org = new File(imagelist.get(mPosition).getPath());
                        org.delete();
                        handler.sendEmptyMessage(0);
                    }
                });
                t.start();
            }
        });
        dlg.setNegativeButton(getResources().getString(R.string.no), null);
        dlg.show();
    }

    /**
     * Sends the visible video's file URI as EXTRA_STREAM, with the MIME type looked up for mp4,
     * and lets the user pick a target app.
     */
    public void clickEventShare(View v) {
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String mimeType = myMime.getMimeTypeFromExtension("mp4");
        Uri uri = Uri.fromFile(new File(imagelist.get(mPosition).getPath()));
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType(mimeType);
        it.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(it);
    }

    /**
     * Builds one page per entry of the outer imagelist field. The constructor keeps only the
     * context, and getCount and each page read imagelist.
     */
    private class AlbumPagerAdapter extends PagerAdapter {
        private Context mContext;

        public AlbumPagerAdapter(Context context, LinkedList<MyListItem> itemlists) {
            mContext = context;

        }

        @Override
        public int getCount() {
            return imagelist.size();
        }

        /**
         * Uses the older View-based PagerAdapter callbacks, with the ViewPager itself passed in as
         * the container.
         */
        @Override
        public Object instantiateItem(View pager, final int position) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.view, null);
            ImageView ivVideo = (ImageView) layout.findViewById(R.id.iv_video);
            ImageView view = (ImageView) layout.findViewById(R.id.iv_photo);
            ImageView play = (ImageView) layout.findViewById(R.id.play);

            if (imagelist == null) {
                Intent i = new Intent(getBaseContext(), MainActivity.class);
                startActivity(i);
                finish();

            } else {
                play.setVisibility(View.VISIBLE);
                // A micro thumbnail is decoded from the video file on the calling thread each time
                // a page is created. It goes into iv_video, and iv_photo is left as inflated.
                Bitmap bmp = ThumbnailUtils.createVideoThumbnail(imagelist.get(position).getPath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                ivVideo.setImageBitmap(bmp);
                // The tap opens the file at mPosition rather than the captured position. The two
                // match because only the visible page can be tapped.
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openFile(imagelist.get(mPosition).getPath());
                    }
                });
                ((ViewPager) pager).addView(layout, 0);

            }
            // The returned layout is the key that isViewFromObject compares against and that
            // destroyItem later removes from the pager.
            return layout;
        }

        /**
         * The MIME type is always the one for mp4, whatever the file's extension. If no app can
         * play it, a toast is shown instead of an exception escaping.
         */
        private void openFile(String path) {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

            String mimeType = myMime.getMimeTypeFromExtension("mp4");
            Uri uri = Uri.fromFile(new File(path));

            intent.setDataAndType(uri, mimeType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getBaseContext(), "Failed...", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void destroyItem(View pager, int position, Object view) {
            ((ViewPager) pager).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Returning null means the pager saves no adapter state for recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so messages from
     * the delete thread are handled on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    // Broadcasts ACTION_MEDIA_MOUNTED for the save directory so media listings can
                    // refresh after the delete. Any exception it throws is swallowed, so the
                    // result is still set and the activity still closes.
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + saveDir)));
                } catch (Exception e) {
                }

                // Sets the same result as the back key, so the caller gets the directory back
                // after a delete as well.
                Intent i = new Intent();
                i.putExtra("dir", saveDir);
                i.putExtra("saved", SAVED);
                setResult(RESULT_OK, i);
                finish();
            }
        }
    };

}
