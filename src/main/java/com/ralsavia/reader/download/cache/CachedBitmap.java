/*
 * Immutable pair of key and bitmap; its fields are package-private and read directly within the
 * package.
 */
package com.ralsavia.reader.download.cache;

import android.graphics.Bitmap;

/**
 * A decoded bitmap kept in PageCache's small in-memory stack, under the URL it came from.
 */
class CachedBitmap {

    final String key;
    final Bitmap bitmap;

    CachedBitmap(String key, Bitmap bitmap) {
        this.key = key;
        this.bitmap = bitmap;
    }
}
