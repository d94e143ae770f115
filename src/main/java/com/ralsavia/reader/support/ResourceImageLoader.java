/*
 * Decodes a drawable resource into an ImageView. Any bitmap wider or taller than 2048 pixels is
 * shrunk to that limit with its aspect ratio kept. An out-of-memory error during decoding leads to
 * one garbage collection request and one retry. A second failure is only logged, and the view
 * keeps whatever it showed before.
 */
package com.ralsavia.reader.support;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * <p>
 * Wrapper class to load an image from resources and ensure that it's safe to load, by scaling it if needed.
 */
public class ResourceImageLoader {
    private static final int MAX_SIZE = 2048;
    private final Resources resources;

    public ResourceImageLoader(Resources resources) {
        this.resources = resources;
    }

    public void setImage(int resId, ImageView imageView) {
        try {
            decodeInto(imageView, resId);
        } catch(OutOfMemoryError oom) {
            // System.gc only requests a collection before the single retry.
            System.gc();
            try {
                decodeInto(imageView, resId);
            } catch(OutOfMemoryError oom2) {
                ThrowableExtension.printStackTrace(oom2);
            }
        }
    }

    private void decodeInto(ImageView imageView, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        int w  = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap scaled;
        if(w > MAX_SIZE || h > MAX_SIZE) {
            int w2, h2;
            // The longer side is set to MAX_SIZE and the other is scaled by the ratio and
            // truncated; 4096x3072 becomes 2048x1536. A square image takes the else branch and
            // becomes 2048x2048.
            if(w > h) {
                w2 = MAX_SIZE;
                h2 = (int)((float)h/w*MAX_SIZE);
            }
            else {
                h2 = MAX_SIZE;
                w2 = (int)((float)w/h*MAX_SIZE);
            }

            scaled = Bitmap.createScaledBitmap(bitmap, w2, h2, true);
            // The original is recycled once the scaled copy exists, so its pixels are freed early.
            bitmap.recycle();
        }
        else
            scaled = bitmap;
        imageView.setImageBitmap(scaled);
    }
}
