/*
 * Loads an image from a BitmapDrawableLoader the first time its bitmap is requested and keeps it.
 * It also holds a height limit and a URL filter supplied by the caller.
 */
package com.ralsavia.reader.support;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;

/**
 * <p>
 * Convenient wrapper to load an image from cache and provide it on demand.
 */
public class CachedImage {

    private final String key;
    private final BitmapDrawableLoader cache;
    private final int height;
    private final int width;
    private final StringFilter filter;
    private Bitmap cachedBitmap;

    public CachedImage(String name, BitmapDrawableLoader cache, int prefWidth, int maxHeight, StringFilter filter) {
        this.key = name;
        this.cache = cache;
        width = prefWidth;
        height = maxHeight;
        this.filter = filter;
    }

    public Bitmap getBitmap() {
        // A null drawable leaves the field null, so the next call tries again. With no loader this
        // always returns null.
        if(cachedBitmap == null && cache != null) {
            // The loader key is the name with the fixed "ui-reader-" prefix, and the preferred
            // width is passed along.
            BitmapDrawable drawable = cache.load("ui-reader-"+key, width);
            if(drawable != null)
                cachedBitmap = drawable.getBitmap();
        }
        return cachedBitmap;
    }

    public int getHeight() {
        return height;
    }

    public boolean accept(String url) {
        return filter.accept(url);
    }
}
