/*
 * Binds a list of PPGallery.GalleryImage entries to Gallery cells through the support ImageLoader.
 * The loader receives each item, its ImageView and one ProgressBar shared by every cell. Cells are
 * recycled through a ViewHolder kept in the view's tag, and each bound view is stretched to fill
 * the gallery and centred without cropping.
 */
package com.ralsavia.reader.model;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralsavia.reader.support.ImageLoader;

import java.util.ArrayList;

public class ImageLoadingAdapter extends BaseAdapter {

    private static class ViewHolder {
        ImageView image;
    }

    final ProgressBar progressBar;
    private ViewHolder holder;

    final ArrayList<PPGallery.GalleryImage> items;
    private final Context context;
    final ImageLoader imageLoader;

    public ImageLoadingAdapter(final Context context, final ProgressBar progressBar, final ArrayList<PPGallery.GalleryImage> items) {
        this.context = context;
        this.progressBar = progressBar;
        this.items = items;

        // The loader is given the application context rather than the Context passed in.
        imageLoader = new ImageLoader(context.getApplicationContext());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the GalleryImage; callers that need the entry must read items
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView ivImage;

        if (convertView == null) {
            holder = new ViewHolder();
            ivImage = new ImageView(context);
            holder.image = ivImage;
            ivImage.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            ivImage = holder.image;
        }

        // The same progressBar is handed over for every position, so all cells report through one
        // indicator.
        imageLoader.display(items.get(position), ivImage, progressBar);

        ivImage.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
        ivImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivImage.setBackgroundColor(Color.TRANSPARENT);
        return ivImage;
    }
}
