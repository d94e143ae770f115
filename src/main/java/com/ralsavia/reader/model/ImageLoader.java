/*
 * Image-loading contract. loadImage answers with a label and URL, and loadBitmap delivers a Bitmap
 * or signals an error.
 */
package com.ralsavia.reader.model;

import android.graphics.Bitmap;

public interface ImageLoader {

    void loadImage(String url, ResultCallback callback);
    void loadBitmap(String name, String url, int maxSize, BitmapCallback callback);

    interface ResultCallback {
        void onResult(String label, String url);
    }

    interface BitmapCallback {
        void onBitmap(Bitmap bmp);
        void onError();
    }
}
