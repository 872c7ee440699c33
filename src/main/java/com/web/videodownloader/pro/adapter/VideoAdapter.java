/*
 * Turns a list of video items into rows with a square thumbnail, the item's name and a play
 * button. The constructor reads the preferred width and a sample value from the default shared
 * preferences. getView sizes each thumbnail to half that width and passes the path, size, sample
 * value and type to ImageLoader. Tapping play hands the file to an external app through openFile.
 */
package com.web.videodownloader.pro.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.web.videodownloader.pro.R;
import com.web.videodownloader.pro.data.MyListItem;
import com.web.videodownloader.pro.image.ImageLoader;

import java.io.File;
import java.util.LinkedList;

public class VideoAdapter extends BaseAdapter {
    LinkedList<MyListItem> itemlists;
    private LayoutInflater mInflater;
    Context mContext;
    /**
     * Thumbnail side in pixels, set to half the "width" preference. With the default of 720 this
     * gives 360.
     */
    int imagesize;
    /**
     * Passed unchanged to ImageLoader.displayImage for every item.
     */
    int TYPE = 0;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    ImageLoader imageLoader;
    /**
     * The constructor replaces this with the "bmp" preference, which also defaults to 4, and the
     * value is forwarded to ImageLoader.
     */
    int bmpsample = 4;

    public VideoAdapter(Context c, LinkedList<MyListItem> srcitem, int type) {
        mContext = c;
        itemlists = srcitem;
        mInflater = LayoutInflater.from(c);
        sp = PreferenceManager.getDefaultSharedPreferences(c);
        ed = sp.edit();
        TYPE = type;
        int img = sp.getInt("width", 720);
        imagesize = img / 2;
        // One loader per adapter, shared by every getView call.
        imageLoader = new ImageLoader(c);
        bmpsample = sp.getInt("bmp", 4);
    }

    @Override
    public int getCount() {
        return itemlists.size();
    }

    @Override
    public MyListItem getItem(int position) {
        return itemlists.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.list_file_video, null);
            holder.play = (ImageView) convertView.findViewById(R.id.item_play);
            holder.view = (ImageView) convertView.findViewById(R.id.item_img);
            holder.text = (TextView) convertView.findViewById(R.id.item_name);

            // The square size and center-crop are applied only when the row is created. Recycled
            // rows keep them.
            holder.view.setLayoutParams(new RelativeLayout.LayoutParams(imagesize, imagesize));
            holder.view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The listener is replaced on every call, so a recycled row opens the file for its current
        // position and not the one it was first built for.
        holder.play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openFile(itemlists.get(position).getPath());
            }
        });
        holder.text.setText(itemlists.get(position).getName());

        // Also runs for recycled rows, so the reused ImageView is given the new item's path each
        // time.
        imageLoader.displayImage(holder.view, itemlists.get(position).getPath(), imagesize, bmpsample, TYPE);
        return convertView;
    }

    /**
     * The MIME type is always the one for mp4, whatever the file's extension.
     * FLAG_ACTIVITY_NEW_TASK lets the launch work when mContext is not an Activity, and a missing
     * player gives a toast.
     */
    private void openFile(String path) {
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        String mimeType = myMime.getMimeTypeFromExtension("mp4");

        Uri uri = Uri.fromFile(new File(path));

        intent.setDataAndType(uri, mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "Failed...", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Holds a row's views so getView looks them up only once per inflated row.
     */
    public class Holder {
        ImageView view;
        TextView text;
        ImageView play;
    }
}
