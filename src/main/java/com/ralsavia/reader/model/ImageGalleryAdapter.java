/*
 * Feeds a Gallery from a list of image URLs backed by PageCache. The constructor starts an
 * asynchronous fetch for every URL. getView then tries the disk cache synchronously; on a miss it
 * asks for the bitmap again and refreshes the whole adapter when the bitmap arrives.
 */
package com.ralsavia.reader.model;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralsavia.reader.activity.PPImageGalleryActivity;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;

import java.util.ArrayList;

public class ImageGalleryAdapter extends BaseAdapter {
    private final PPImageGalleryActivity activity;
    private final ArrayList<String> images;

    public ImageGalleryAdapter(PPImageGalleryActivity activity, ArrayList<String> images) {
        this.activity = activity;
        debug.assertion.Assertions.assertNotNull(images);
        this.images = images;

        for (String url : this.images) {
            // No callback is passed, so these requests only fill the cache and nothing here reacts
            // to them.
            PageCache.getInstance().getCachedBitmapAsync(url, null);
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh ImageView is built for every position; convertView is never reused.
        final ImageView image = new ImageView(activity);

        Rect gDisplayRect = new Rect();
        image.getWindowVisibleDisplayFrame(gDisplayRect);
        Log.v("Ralsavia", "PPImageGalleryAdapter.getView - position: " + position + ", window is " + gDisplayRect.width() + "x" + gDisplayRect.height());

        int width = gDisplayRect.width();
        int height = gDisplayRect.height();
        image.setLayoutParams(new Gallery.LayoutParams(width, height));
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        final String url = images.get(position);

        try {
            // A non-null bitmap from the disk lookup is shown at once, and no background load is
            // started for it.
            final Bitmap bitmap = PageCache.getInstance().getBitmapFromDiskCache(url, false, false);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
                return image;
            }
        } catch (Exception e) {
            Log.e("Ralsavia", "PPImageGalleryAdapter.getView - " + url + ", error: " + e, e);
        }

        // On a miss or a lookup error the empty ImageView is returned now. A non-null bitmap from
        // the background fetch then calls notifyDataSetChanged, so the gallery asks for its views
        // again and the disk lookup runs again.
        PageCache.getInstance().getCachedBitmapAsync(url, new CacheCallback() {
            @Override
            public void onBitmap(String url, Bitmap bitmap) {
                if (bitmap != null) {
                    notifyDataSetChanged();
                }

            }
        });

        return image;
    }
}
