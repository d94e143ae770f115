/*
 * Key-to-bitmap store. Removing an entry also recycles its bitmap, so a removed bitmap must not be
 * drawn again.
 */
package com.ralsavia.reader.view;

import android.graphics.Bitmap;

/**
 * The bitmaps the reader keeps in memory for its pages and overlays, by key (a url or file path).
 * Implemented by {@link BitmapCache}.
 */
public interface ReaderView {

    /** The cached bitmap, or null. */
    Bitmap getBitmap(String key);

    void putBitmap(String key, Bitmap bitmap);

    /** Drops the bitmap from the cache and recycles it. */
    void removeBitmap(String key);
}
