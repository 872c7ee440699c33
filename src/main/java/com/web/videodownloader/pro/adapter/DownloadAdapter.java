/*
 * Turns the shared static download queue DownManager.linkedList into list rows showing each
 * download's name, size, progress bar and status text. The count and the items are read from that
 * static list on every call, not from the list passed to the constructor, so callers change the
 * queue and then call refresh to redraw. Rows are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.web.videodownloader.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.web.videodownloader.pro.R;
import com.web.videodownloader.pro.download.DownItem;
import com.web.videodownloader.pro.download.DownManager;

import java.util.LinkedList;

public class DownloadAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    Context mContext;
    private DownManager mDownManager;



    public DownloadAdapter(Context c, LinkedList<DownItem> srcitem) {
        mContext = c;
        mInflater = LayoutInflater.from(c);

    }

    /**
     * Only asks the list to redraw. The data itself lives in DownManager.linkedList.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Read live on each call, so the row count follows the shared queue as it grows or
        // shrinks.
        return DownManager.linkedList.size();
    }

    @Override
    public Object getItem(int position) {
        return DownManager.linkedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the queue is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        // The child views are inflated and looked up only for a new row. A recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_download, null);

            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.ivRight = (ImageView) convertView.findViewById(R.id.iv_right);
            holder.name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.size = (TextView) convertView.findViewById(R.id.txt_size);
            holder.percent = (TextView) convertView.findViewById(R.id.txt_percent);
            holder.prg = (ProgressBar) convertView.findViewById(R.id.prg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DownItem item = null;
        // The queue can change between getCount and this lookup. If the index is no longer valid,
        // a placeholder named "Now downloading.." with status 3 is drawn instead of an exception
        // escaping.
        try {
            item = DownManager.linkedList.get(position);
        } catch(Exception e) {
            item = new DownItem();
            item.setName("Now downloading..");
            item.setStatus(3);
        }
        holder.name.setText(item.getName());

        // status: 0 not started, 1 in progress, 2 complete, 3 downloading
        switch (item.getStatus()) {
            case 0:
                holder.prg.setProgress(0);

                holder.size.setText(sizeConverter(String.valueOf(item.getSize())));
                holder.percent.setText("");

                break;
            case 1:
                holder.prg.setProgress(item.getProgress());
                holder.size.setText(sizeConverter(String.valueOf(item.getSize())));
                // A status 1 item at 100 percent already reads COMPLETE. For example, progress 42
                // shows "42%" and progress 100 shows "COMPLETE".
                if (item.getProgress() == 100) {
                    holder.percent.setText("COMPLETE");
                } else {
                    holder.percent.setText(item.getProgress() + "%");

                }
                break;
            case 2:
                holder.size.setText(sizeConverter(String.valueOf(item.getSize())));
                holder.prg.setProgress(100);
                holder.percent.setText("COMPLETE");
                break;
            case 3:
                holder.size.setText(sizeConverter(String.valueOf(item.getSize())));
                // Status 3 fills the bar completely rather than showing a partial value.
                holder.prg.setProgress(100);
                holder.percent.setText("DOWNLOADING");
                break;
        }
        return convertView;
    }

    /**
     * Takes a byte count as text and picks the unit by the 1024² and 1024³ thresholds. For
     * example, 512000 gives "500KB", 1572864 gives "1.50MB" and 2147483648 gives "2.00GB". Text
     * that is not a number makes parseFloat throw NumberFormatException. String.format uses the
     * default locale, so the decimal separator can be a comma.
     */
    public String sizeConverter(String size) {
        Float orgsize = Float.parseFloat(size);
        String fileSize;

        if (orgsize < (1024 * 1024)) {
            fileSize = (orgsize / 1024) + "KB";
            fileSize = String.format("%.0fKB", orgsize / 1024);
        } else if (orgsize < (1024 * 1024 * 1024)) {
            fileSize = (orgsize / 1024 / 1024) + "MB";
            fileSize = String.format("%.2fMB", orgsize / 1024 / 1024);
        } else {
            fileSize = (orgsize / 1024 / 1024 / 1024) + "GB";
            fileSize = String.format("%.2fGB", orgsize / 1024 / 1024 / 1024);
        }
        return fileSize;

    }


    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        ImageView iv;
        ImageView ivRight;
        TextView name;
        TextView size;
        TextView percent;
        ProgressBar prg;
    }


}
