/*
 * Decodes a bitmap and shows it on the main looper. It checks for cancellation before decoding and
 * before posting, and the posted task checks whether cancel has nulled the callback. cancel may be
 * called from any thread. run decodes on whatever thread executes the loader, and only the final
 * setImageBitmap call happens on the main thread.
 */
package com.ralsavia.paperlitsp.business.thumbnail;

import android.graphics.Bitmap;
import android.os.Handler;

import com.ralsavia.paperlitsp.SPApplication;
import com.ralsavia.paperlitsp.bitmapcache.ImageLoader;
import com.ralsavia.reader.download.cache.ConnectionOpener;
import com.ralsavia.reader.logging.Logger;

/**
 * Loads a bitmap for the given key and posts it to the image callback on the main looper,
 * unless the loader has been cancelled.
 *
 * @see ImageLoader
 */
public class ThumbnailLoader implements Runnable {

    /**
     * Guards cancelled and imageView together, so cancel changes both in one step.
     */
    private final Object lock = new Object();
    private final String imageKey;
    private final SPApplication app;
    private volatile boolean cancelled = false;
    private ImageLoader.ImageCallback imageView;
    private ImageLoader bitmapLoader;
    private ConnectionOpener decodeOptions;
    private int width;
    private int height;

    public ThumbnailLoader(SPApplication app,
                           ImageLoader loader,
                           String url,
                           ImageLoader.ImageCallback imageView,
                           ConnectionOpener decodeOptions, int width, int height) {
        this.bitmapLoader = loader;
        this.imageKey = url;
        this.imageView = imageView;
        this.decodeOptions = decodeOptions;
        this.width = width;
        this.height = height;
        this.app = app;
    }

    public void cancel() {
        synchronized (lock) {
            cancelled = true;
            // Dropping the callback lets a task already posted skip the image, because the posted
            // task checks for null.
            imageView = null;
        }
    }

    private boolean isCancelled() {
        synchronized (lock) {
            return cancelled;
        }
    }

    @Override
    public void run() {
        Logger.debug("Getting the bitmap [" + imageKey + "] - view size: " + width + "x" + height);
        if (!isCancelled()) {
            // Decoding happens on the calling thread; a null bitmap ends the run with nothing
            // shown.
            Bitmap bitmap = bitmapLoader.decodeBitmap(imageKey, width, height, decodeOptions);
            if (bitmap != null) {
                showBitmap(bitmap);
            }
        }
    }

    private void showBitmap(final Bitmap bitmap) {
        if (!isCancelled()) {
            // A new Handler on the application's main looper moves the callback call onto the main
            // thread.
            new Handler(app.getMainLooper()).post(() -> {
                if (imageView!=null) {
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    }
}
