/*
 * Contract for the bitmap cache. The async methods return a worker, or deliver a cached bitmap
 * straight to an ImageCallback. decodeBitmap does the blocking fetch and decode, and removeBitmap
 * evicts one entry by key.
 */
package com.ralsavia.paperlitsp.bitmapcache;

import android.graphics.Bitmap;

import com.ralsavia.paperlitsp.business.thumbnail.ThumbnailLoader;
import com.ralsavia.reader.download.cache.ConnectionOpener;

public interface ImageLoader {

    void removeBitmap(String key);

    interface ImageCallback {
        void setImageBitmap(Bitmap bitmap);
    }

    ThumbnailLoader loadAsync(String urlString, int reqWidth, int reqHeight, ImageCallback callback);

    ThumbnailLoader loadAsyncWithRequest(
            String urlString, int reqWidth, int reqHeight, ImageCallback callback, ConnectionOpener opener);

    Bitmap decodeBitmap(String key, int reqWidth, int reqHeight, ConnectionOpener opener);
}
