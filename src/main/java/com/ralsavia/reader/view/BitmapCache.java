/*
 * Holds decoded bitmaps in a least-recently-used map keyed by string, with each entry weighed in
 * kilobytes, so the constructor's maxSize is a kilobyte budget. putBitmap adds an entry only when
 * the key is absent or its bitmap was recycled, and removeBitmap recycles a bitmap before dropping
 * it.
 */
package com.ralsavia.reader.view;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

public class BitmapCache extends LruCache<String, Bitmap> implements ReaderView {

    public BitmapCache(int maxSize) {
        super(maxSize);

        Log.d("Ralsavia", "Asset Cache created. max size: " + maxSize + "; maximum availabe memory: "
                + Runtime.getRuntime().maxMemory() / 1024);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Rounds down: a 100x100 ARGB_8888 bitmap has 40000 bytes and weighs 39.
        return (value.getRowBytes() * value.getHeight()) / 1024;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        Bitmap cachedBitmap = key != null ? getBitmap(key) : null;
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            if (key != null && bitmap != null) {
                put(key, bitmap);
            }
        }
    }

    public void clear() {
        evictAll();
    }

    @Override
    public void removeBitmap(String key) {
        if (key != null && contains(key)) {
            get(key).recycle();
            remove(key);
        }
    }

    public boolean contains(String key) {
        return key != null && get(key) != null;
    }
}
