/*
 * Sits between the file cache and a bitmap consumer. It is registered as the file callback, and
 * when the file arrives it decodes it through PageCache and forwards either a bitmap or an error
 * to the target, with progress passed straight through.
 */
package com.ralsavia.reader.download.cache;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * Turns the cached file of an image URL into a bitmap for a callback that asked for one: onFile
 * becomes onBitmap, and a file or decoding error becomes onBitmapError.
 */
class BitmapLoadAdapter extends CacheCallback {

    private final CacheCallback target;
    private final int maxAgeSeconds;

    BitmapLoadAdapter(CacheCallback target, int maxAgeSeconds) {
        // A prefetch passes no callback (ImageGalleryAdapter): its bitmap is only cached.
        this.target = target != null ? target : new CacheCallback() { };
        this.maxAgeSeconds = maxAgeSeconds;
    }

    @Override
    public void onFile(String url, File file) {
        try {
            // Decodes by url through the PageCache singleton rather than from the file argument,
            // using the caller's maxAgeSeconds. A null result becomes an IOException, so the
            // target always gets exactly one of onBitmap or onBitmapError.
            Bitmap bitmap = PageCache.getInstance().decodeBitmapFromCache(url, maxAgeSeconds, false, true);
            if (bitmap != null) {
                target.onBitmap(url, bitmap);
            } else {
                target.onBitmapError(url, new IOException("Cannot decode " + url));
            }
        } catch (IOException e) {
            target.onBitmapError(url, e);
        }
    }

    @Override
    public void onFileError(String url, Exception e) {
        target.onBitmapError(url, e);
    }

    @Override
    public void onProgress(int progress, int max) {
        target.onProgress(progress, max);
    }
}
