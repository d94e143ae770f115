/*
 * Keeps decoded bitmaps in memory keyed by URL and loads misses in the background. Capacity is an
 * eighth of the VM's maximum heap, and both capacity and entry sizes are counted in kilobytes.
 * loadAsyncWithRequest answers a hit at once through the callback; on a miss it hands a
 * ThumbnailLoader to the executor. decodeBitmap, which the loader can call with this cache,
 * fetches the file from the page cache, decodes it downsampled to the requested size and stores
 * the result through putBitmap.
 */
package com.ralsavia.paperlitsp.bitmapcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.ralsavia.paperlitsp.SPApplication;
import com.ralsavia.paperlitsp.business.thumbnail.ThumbnailExecutor;
import com.ralsavia.paperlitsp.business.thumbnail.ThumbnailLoader;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.download.cache.ConnectionOpener;
import com.ralsavia.reader.download.cache.PageCache;

import java.io.File;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader {

    /**
     * Heap ceiling in kilobytes; for example, a 256 MB limit gives 262144.
     */
    private static final int MAX_MEMORY_KB = (int) (Runtime.getRuntime().maxMemory() / 1024L);
    /**
     * Cache capacity in KB, so 262144 KB of heap gives 32768 KB; it must use the same unit as
     * sizeOf or eviction would trigger at the wrong point.
     */
    private static final int CACHE_SIZE_KB = MAX_MEMORY_KB / 8;

    private PageCache downloader;
    private SPApplication application;
    private ThumbnailExecutor imageQueue;

    public BitmapLruCache(SPApplication application, PageCache downloader, ThumbnailExecutor imageQueue) {
        super(CACHE_SIZE_KB);
        this.downloader = downloader;
        this.application = application;
        this.imageQueue = imageQueue;

        Logger.debug("Created bitmap cache with max size: " + CACHE_SIZE_KB + " KB");
    }

    /**
     * Returns null on a miss; LruCache.get also marks a hit as most recently used.
     */
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void removeBitmap(String url) {
        remove(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {

        // An existing entry is replaced only when it is missing or its bitmap has been recycled,
        // so a live cached bitmap is never overwritten; a null key or bitmap is ignored.
        Bitmap b = getBitmap(url);
        if (b == null || b.isRecycled()) {
            if ((url != null) && (bitmap != null)) {
                Logger.debug("Putting bitmap [" + url + "] with size " + sizeOf(url, bitmap)
                        + " KB. Available space: " + (CACHE_SIZE_KB - size()) + " KB");
                put(url, bitmap);
            }
        }
    }

    @Override
    public ThumbnailLoader loadAsync(String urlString, int reqWidth, int reqHeight, ImageCallback callback) {
        return loadAsyncWithRequest(urlString, reqWidth, reqHeight, callback, null);
    }

    @Override
    public ThumbnailLoader loadAsyncWithRequest(
            String urlString, int reqWidth, int reqHeight, ImageCallback callback, ConnectionOpener opener) {
        ThumbnailLoader worker = null;

        // On a hit the callback runs on the caller's thread and null is returned, so callers must
        // accept a null worker.
        Bitmap bitmap = getBitmap(urlString);

        if (bitmap != null) {
            callback.setImageBitmap(bitmap);
        } else {
            // The loader is given this cache so it can decode the image and fill the cache later.
            worker = new ThumbnailLoader(application, this, urlString, callback, opener, reqWidth, reqHeight);
            imageQueue.execute(worker);
        }

        return worker;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        if (value == null) {
            return 0;
        }

        // Row bytes times rows, converted to KB with integer division: a 100x100 ARGB_8888 bitmap
        // has 400 row bytes, so 40000 / 1024 = 39. Bitmaps under 1 KB count as 0.
        return (value.getRowBytes() * value.getHeight()) / 1024;
    }

    @Override
    public Bitmap decodeBitmap(String key, int reqWidth, int reqHeight, ConnectionOpener opener) {
        Bitmap bitmap = null;
        try {
            // The local file comes from the page cache, which may use the given opener to fetch
            // it.
            File f = downloader.getCachedFileWithOpener(key, true, opener);
            bitmap = decodeFile(f, reqWidth, reqHeight);
            // A file that cannot be decoded is dropped from the page cache, so the next request
            // fetches it again.
            if (bitmap == null) {
                downloader.removeCachedFile(key);
            } else {
                this.putBitmap(key, bitmap);
            }
        } catch (OutOfMemoryError e) {
            Logger.warn("Out of memory rendering the image [" + key + "]. trying to force the garbage collection");
            System.gc();
        } catch (Exception ex) {
            Logger.warn("Exception downloading the image at url [" + key + "]" + ex.getMessage());
        }
        return bitmap;
    }

    private Bitmap decodeFile(File f, int reqWidth, int reqHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(f.getAbsolutePath(), options);

        // Dimensions left at -1 mean the header could not be read; null makes decodeBitmap discard
        // the cached file.
        if (!isValidBounds(options)) {
            return null;
        }

        options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);

        // Second pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
    }

    private boolean isValidBounds(BitmapFactory.Options options) {
        return (options.outWidth != -1) && (options.outHeight != -1);
    }

    /**
     * Returns a power of two. Example: a 2000 wide by 3000 high image with a requested 300x200
     * gives ratio 1.5 and a target of 300 by 450. The halves are 1000 and 1500; 1000>300 and
     * 1500>450 gives 2, then 500>300 and 750>450 gives 4, then 250>300 fails, so 4 is returned and
     * the image decodes at 500x750.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int riHeight = options.outHeight;
        final int riWidth = options.outWidth;
        int inSampleSize = 1;

        // When no size is requested, the image is decoded at full resolution.
        if (reqHeight == 0 && reqWidth == 0) {
            return inSampleSize;
        }

        float calculatedHeight = riHeight;
        float calculatedWidth = riWidth;

        float ratio = calculatedHeight / calculatedWidth;

        // The larger requested side fixes the target, and the other side follows the image's
        // height-to-width ratio, truncated to whole pixels; a tie uses the height.
        if (reqWidth > reqHeight) {
            calculatedHeight = (int) ((float) reqWidth * ratio);
            calculatedWidth = (float) reqWidth;
        } else {
            calculatedHeight = (float) reqHeight;
            calculatedWidth = (int) ((float) reqHeight / ratio);
        }

        // Only an image larger than the target on either side is sampled.
        if (riHeight > calculatedHeight || riWidth > calculatedWidth) {
            final int halfHeight = riHeight / 2;
            final int halfWidth = riWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while (((halfHeight / inSampleSize) > calculatedHeight) && ((halfWidth / inSampleSize) > calculatedWidth)) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
