/*
 * Shows a list of image files in a Gallery, mapping each position to one File. getView decodes
 * that file into a full-size ImageView, reusing a recycled view's ImageView through the holder
 * kept in its tag.
 */
package com.ralsavia.reader.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

public class FileGalleryAdapter extends BaseAdapter {
    private final List<File> files;
    private final Context context;
    /**
     * Only the latest getView call's view and holder are kept here; each call overwrites them.
     */
    private ImageView imageView;
    private ViewHolder holder;

    public FileGalleryAdapter(Context context, List<File> files) {
        this.files = files;
        this.context = context;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            imageView = new ImageView(context);
            imageView.setLayoutParams(new Gallery.LayoutParams(
                    Gallery.LayoutParams.FILL_PARENT,
                    Gallery.LayoutParams.FILL_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            holder.image = imageView;
            imageView.setTag(holder);
        } else {
            // A recycled view must be one built by this adapter, because its tag is cast straight
            // to ViewHolder.
            holder = (ViewHolder) convertView.getTag();
            imageView = holder.image;
        }

        // Decodes the whole file on the calling thread every time the view is bound; if
        // BitmapFactory cannot decode it, it returns null and the view shows no image.
        imageView.setImageBitmap(BitmapFactory.decodeFile(files.get(position).getAbsolutePath()));
        return imageView;
    }

    private class ViewHolder {
        ImageView image;
    }
}
