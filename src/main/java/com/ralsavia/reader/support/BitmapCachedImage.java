/*
 * Holds an image whose bitmap arrives asynchronously: construction asks the shared PageCache for
 * the bitmap by name, and the inner listener stores it when the cache calls back. Until that
 * callback has run, getBitmap returns null, and the base class's loader lookup is bypassed.
 */
package com.ralsavia.reader.support;

import android.graphics.Bitmap;

import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;

/**
 * <p>
 * Convenient wrapper to load an image from cache and provide it on demand.
 */
public class BitmapCachedImage extends CachedImage {

    private final BitmapCacheListener listener;
    private Bitmap bitmap;

    public BitmapCachedImage(String name, BitmapDrawableLoader cache, int prefWidth, int maxHeight, StringFilter filter) {
        super(name, cache, prefWidth, maxHeight, filter);
        listener = new BitmapCacheListener();
        // The request uses the plain name, without the prefix the base class adds to its loader
        // key.
        PageCache.getInstance().getCachedBitmapAsync(name, listener);
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    private class BitmapCacheListener extends CacheCallback {

        @Override
        public void onBitmap(String url, Bitmap loadedBitmap) {
            super.onBitmap(url, loadedBitmap);
            // Setting the field is what makes getBitmap return a value from now on.
            bitmap = loadedBitmap;
        }
    }
}
