/*
 * displayImage tags the view, returns a cached bitmap at once when there is one, and otherwise
 * queues the work. The queue runs on a single thread, so thumbnails are made one at a time in
 * request order and posted back to the main looper. A VIDEO request takes a frame of the video;
 * any other type decodes the file with the given sample size.
 */
package com.web.videodownloader.pro.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.web.videodownloader.pro.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the stub at once, makes the square thumbnail of a file on a worker thread and keeps it
 * by path. A view that was rebound to another path meanwhile keeps the other path's image.
 */
public class ImageLoader {
	/** The type that takes a frame of a video; other types decode the file as an image. */
	public static final int VIDEO = 0;

	/**
	 * Synchronized because the worker writes the map while the UI thread reads it. It is keyed by
	 * path alone, so a later call for the same path gets the size made first.
	 */
	Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	ExecutorService executor = Executors.newSingleThreadExecutor();
	Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void displayImage(final ImageView imageView, final String path, final int size, final int sample, final int type) {
		imageView.setTag(path);
		Bitmap bmp = cache.get(path);
		if (bmp != null) {
			imageView.setImageBitmap(bmp);
			return;
		}
		imageView.setImageResource(R.drawable.stub);
		executor.submit(new Runnable() {
			public void run() {
				Bitmap thumb;
				if (type == VIDEO) {
					thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample of 2 decodes half the width and half the height, a quarter of the
					// pixels.
					options.inSampleSize = sample;
					thumb = BitmapFactory.decodeFile(path, options);
				}
				// Nothing is cached when no frame or image can be read, so the stub stays and a
				// later call for the path tries again.
				if (thumb == null)
					return;
				// Scales and crops around the centre to size by size pixels.
				final Bitmap square = ThumbnailUtils.extractThumbnail(thumb, size, size);
				cache.put(path, square);
				handler.post(new Runnable() {
					public void run() {
						if (path.equals(imageView.getTag()))
							imageView.setImageBitmap(square);
					}
				});
			}
		});
	}
}
