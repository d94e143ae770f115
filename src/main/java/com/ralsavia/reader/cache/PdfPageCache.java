/*
 * Renders pages of PDF issues into bitmaps on one background worker thread and keeps the results
 * in memory, as tiles, as thumbnails and on disk. Callers ask through getPageBitmap,
 * requestTileRender or requestLargeRender; each builds a slash-separated key with buildPageKey and
 * puts a request on a shared stack, which the worker drains by picking the request nearest to its
 * page. processRequest tries the disk copy first, then opens the PDF part that holds the page in
 * the shared engine (handing missing parts to the downloader), renders, stores the result and
 * notifies the view or callback on the main thread. Memory use is bounded by a pixel budget
 * measured in screens, which shrinks after each out-of-memory error. setIssue must be called
 * before the methods that use the current issue.
 */
package com.ralsavia.reader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;

import com.ralsavia.pdf.PdfEngine;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.PageView;
import com.ralsavia.reader.PagedView;
import com.ralsavia.reader.ReaderView;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.PageSection;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.model.issue.IssueBuilder;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.issue.PPPage;
import com.ralsavia.reader.service.PPPreferenceService;
import com.ralsavia.reader.support.FileHelper;
import com.ralsavia.reader.support.ImageSize;
import com.ralsavia.reader.support.PathWithIndex;
import com.ralsavia.reader.support.StringUtilities;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.view.BitmapCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

public class PdfPageCache {
    private static final Object instanceLock = new Object();
    /**
     * Set once under instanceLock; volatile so a thread that reads it without the lock sees a
     * fully built instance.
     */
    private static volatile PdfPageCache instance = null;
    /**
     * Monitor the worker waits on while the stack is empty; addRequestAt notifies it after every
     * add.
     */
    private static final Object requestLock = new Object();
    /**
     * The single worker thread; the worker sets it back to null when it leaves its loop, so a
     * later request starts a new one.
     */
    private Thread renderThread;
    private final BitmapCache thumbnailCache = new BitmapCache(51200);
    private final PdfEngine pdfEngine;
    private final PageCache pageCache;
    /**
     * Title of the part now open in pdfEngine, or null once it has been closed; needsPartLoad
     * compares sections against it.
     */
    private String loadedPartName;
    private IssueDownloader downloader;
    private boolean diskCacheEnabled = true;
    /**
     * Budget in screens: maxCachedPixels is this many times the display's pixel count.
     * handleOutOfMemory lowers it, never below 3.
     */
    private int cachedPagesCount = 5;
    /**
     * Stays 0 until updateCacheSize manages to read a display.
     */
    private long maxCachedPixels = 0;
    private final int cacheLifetime = 1209600;
    /**
     * Pending requests. The end of the vector is the stack's top, where push adds and pop removes.
     * Callers and the worker share it; requestLock is used only for waiting and waking.
     */
    private volatile Stack<RenderRequest> requests = new Stack();
    /**
     * Full-page bitmaps under buildPageKey keys, newest at index 0, trimmed against
     * maxCachedPixels by addMemoryBitmap.
     */
    private final List<NamedBitmap> memoryBitmaps = Collections.synchronizedList(new ArrayList());
    /**
     * Rendered tiles, newest at index 0, at most four and at most one per page (see
     * addLargeBitmap); copy-on-write so other threads can scan it while the worker changes it.
     */
    private final List<NamedBitmap> largeBitmaps = new CopyOnWriteArrayList();
    /**
     * Set through setIssue; onPartsReady, refreshIssue and the one-argument getPartFile read it.
     */
    private PPIssue currentIssue = null;

    /**
     * Loop of the single render thread. pageIndex is fixed when the thread is created, so every
     * request it picks is chosen by nearness to that page until the thread ends.
     */
    private class RenderWorker implements Runnable {
        private final int pageIndex;

        private RenderWorker(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    do {
                        // The check is made under the lock, so a notifyAll cannot land between it
                        // and the wait.
                        synchronized (PdfPageCache.requestLock) {
                            if (PdfPageCache.this.requests.isEmpty()) {
                                PdfPageCache.requestLock.wait();
                            }
                        }
                        // Checked again after waking because the stack can be empty by then, for
                        // example after clearRequests, and wait may also return without a notify.
                        if (!PdfPageCache.this.requests.empty()) {
                            // takeRequest still returns null if the stack empties between the
                            // check and the take.
                            RenderRequest renderRequest = PdfPageCache.this.takeRequest(this.pageIndex);
                            if (renderRequest != null) {
                                PdfPageCache.this.processRequest(renderRequest);
                            }
                        }
                    } while (!Thread.interrupted());
                } catch (Exception e) {
                    Log.e("ReaderApp", "PPPdfCache.processRequests - exception while processing ", e);
                    // a failed request does not stop the worker
                    continue;
                }
                // Reached only when the thread was interrupted between requests;
                // Thread.interrupted also clears the flag.
                PdfPageCache.this.renderThread = null;
                return;
            }
        }
    }

    /**
     * Double-checked locking: the volatile read outside the lock skips locking once the instance
     * exists, and the second read inside keeps two racing threads from both constructing it.
     */
    public static PdfPageCache getInstance() {
        PdfPageCache pdfPageCache = instance;
        if (pdfPageCache == null) {
            synchronized (instanceLock) {
                pdfPageCache = instance;
                if (instance == null) {
                    pdfPageCache = new PdfPageCache(PageCache.getInstance());
                    instance = pdfPageCache;
                }
            }
        }
        return pdfPageCache;
    }

    private PdfPageCache(PageCache pageCache) {
        String configurationWithDefault = PPConfiguration.getInstance().getConfigurationWithDefault("ui-reader-enable-caching", Boolean.TRUE.toString());
        try {
            // Boolean.parseBoolean returns false for any value other than "true", ignoring case,
            // so such values turn the disk cache off.
            this.diskCacheEnabled = Boolean.parseBoolean(configurationWithDefault);
        } catch (Exception e) {
            Log.w("ReaderApp", String.format("PPPdfCache.putBitmapIntoCache: ui-reader-enable-caching contains an invalid value: %s", new Object[]{configurationWithDefault}), e);
        }
        loadCachedPagesCount();
        // updateCacheSize needs the current activity's display; when none is available the budget
        // stays 0.
        updateCacheSize();
        this.pageCache = pageCache;
        this.pdfEngine = PdfEngine.getInstance(PPApplication.getInstance().getApplicationContext());
    }

    private void loadCachedPagesCount() {
        PPPreferenceService.getIntPreference("start_number_of_cached_bitmaps", 5);
    }

    /**
     * Stores the current count under the same preference key that loadCachedPagesCount reads.
     */
    private void saveCachedPagesCount() {
        PPPreferenceService.putIntPreference("start_number_of_cached_bitmaps", this.cachedPagesCount);
    }

    private void updateCacheSize() {
        try {
            Display defaultDisplay = PPApplication.getCurrentActivity().getWindowManager().getDefaultDisplay();
            int width = defaultDisplay.getWidth();
            // Example: a 1080 by 1920 display with 5 cached pages gives 1080 * 1920 * 5 =
            // 10,368,000 pixels.
            this.maxCachedPixels = defaultDisplay.getHeight() * width * this.cachedPagesCount;
        } catch (Exception e) {
            Logger.info("PPPdfCache.setNumberOfCachedPages - Exception while setting the number of cached pages: " + e);
        }
    }

    /**
     * index is the target height and scale the target width of the rendered page (see
     * renderPageBitmap). The issue is built asynchronously; only once issueBuilder reports a
     * result is the download started and the request queued, and the callback later gets the
     * cached file's path or an error.
     */
    public void requestLargeRender(final IssueBuilder issueBuilder, final String pageKey, final int index, final int scale, final int pageNumber, final CacheCallback cacheCallback) {
        try {
            issueBuilder.execute(new ResultCallback<Void>() {
                @Override
                public void onResult(Void result) {
                    PPIssue issue = issueBuilder.build();
                    CallbackRenderRequest callbackRenderRequest = new CallbackRenderRequest(pageKey, index, scale, cacheCallback, issue, pageNumber);
                    getDownloader().startDownload(issue);
                    addRequest(callbackRenderRequest);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting execute land here; failures inside onResult
            // are not caught by this method.
            notifyError(cacheCallback, e);
        }
    }

    /**
     * The callback runs on the main thread. exception may be null, as when processRequest finds no
     * cached file.
     */
    private void notifyError(final CacheCallback cacheCallback, final Exception exception) {
        PPApplication.postToMain(new Runnable() {
            @Override
            public void run() {
                cacheCallback.onFileError(null, exception);
            }
        });
    }

    /**
     * Queues a request at the top and makes sure the worker runs. An equal request already queued
     * makes this a no-op. An OutOfMemoryError while queuing frees every cached bitmap and lowers
     * the page budget.
     */
    void addRequest(RenderRequest renderRequest) {
        if (!isRequestQueued(renderRequest)) {
            try {
                if (!(renderRequest instanceof CallbackRenderRequest)) {
                    removeRequest(renderRequest);
                }
                pushRequest(renderRequest);
                if (Logger.isEnabled()) {
                    Logger.debug("PPPdfCache.addRequest() - Added request: " + renderRequest);
                    Logger.debug("PPPdfCache.addRequest() - Total requests: " + this.requests.size());
                    Logger.debug("PPPdfCache.addRequest() - Requests enqueued: " + this.requests.toString());
                }
                // The page index matters only when this call creates the thread; a running worker
                // keeps the page it was started with.
                startRenderThread(renderRequest.pageIndex);
            } catch (OutOfMemoryError e) {
                Log.e("ReaderApp", "PPPdfCache.addRequest - Too many requests, out of memory error", e);
                handleOutOfMemory();
            }
        }
    }

    private void pushRequest(RenderRequest renderRequest) {
        addRequestAt(renderRequest, true);
    }

    private void appendRequest(RenderRequest renderRequest) {
        addRequestAt(renderRequest, false);
    }

    /**
     * The queue is held to about 50 entries by dropping the oldest entry, at the bottom, before the
     * new one is added. notifyAll wakes the worker that is waiting on requestLock.
     */
    private void addRequestAt(RenderRequest renderRequest, boolean push) {
        int size = this.requests.size();
        if (size >= 50) {
            this.requests.remove(0);
            size--;
        }
        if (push) {
            this.requests.push(renderRequest);
        } else {
            // size equals the current count here, so this also puts the request at the end of the
            // vector, the same top that push and pop use.
            this.requests.add(size, renderRequest);
        }
        synchronized (requestLock) {
            requestLock.notifyAll();
        }
    }

    /**
     * Used for tile requests: queued tiles of the same page are dropped first, so an older tile of
     * that page is not rendered after this one. The worker is started even when queuing failed, so
     * earlier requests still get processed.
     */
    private void addRequestRemovingLarge(RenderRequest renderRequest) {
        if (!isRequestQueued(renderRequest)) {
            try {
                removeRequestsForPage(renderRequest);
                pushRequest(renderRequest);
                if (Logger.isEnabled()) {
                    Log.d("ReaderApp", "PPPdfCache.removeLargeRequestsAndAdd: " + this.requests.size() + " request: " + renderRequest.key);
                }
            } catch (IndexOutOfBoundsException e) {
                Log.e("ReaderApp", "PPPdfCache.removeLargeRequestsAndAdd - ", e);
            } catch (OutOfMemoryError e2) {
                Log.e("ReaderApp", "PPPdfCache.removeLargeRequestsAndAdd - Too many requests, out of memory error", e2);
                handleOutOfMemory();
            }
            startRenderThread(renderRequest.pageIndex);
        }
    }

    private void removeRequestsForPage(RenderRequest renderRequest) {
        for (int i = 0; i < this.requests.size(); i++) {
            // Key segments as built by buildPageKey: 0 publication, 1 issue, 2 encoded version, 3
            // zero-padded page, 4 index, 5 scale, 6 and 7 origin x and y. A non-null origin is
            // written as floats such as "0.0", so any request made with an origin, even (0, 0),
            // counts as a tile here.
            String[] keySegments = this.requests.get(i).key.split("/");
            // Example: page 7 gives "007", matching the key's fourth segment; pages above 999 keep
            // all their digits.
            String paddedPage = String.format("%03d", new Object[]{Integer.valueOf(renderRequest.pageIndex)});
            // only tile requests (with a non-zero origin) of the same page are dropped
            if (keySegments[3].compareTo(paddedPage) == 0 && keySegments[6].compareTo("0") != 0 && keySegments[7].compareTo("0") != 0) {
                this.requests.remove(i);
            }
        }
    }

    /**
     * Equality is whatever RenderRequest.equals defines; Stack.contains relies on it.
     */
    private boolean isRequestQueued(RenderRequest renderRequest) {
        return this.requests.contains(renderRequest);
    }

    /**
     * Only one worker exists at a time. A thread that was created but not yet started is started
     * here; a running one is left alone and is woken by the notifyAll in addRequestAt.
     */
    private void startRenderThread(int pageIndex) {
        if (this.renderThread == null) {
            this.renderThread = new Thread(new RenderWorker(pageIndex));
            this.renderThread.setPriority(Thread.MAX_PRIORITY);
        }
        if (this.renderThread.getState() == Thread.State.NEW) {
            this.renderThread.start();
        }
    }

    /**
     * Requires setIssue to have been called. When downloading, queues one part request per
     * section, or one for the default section when the issue has none, then lets the downloader
     * work through its queue.
     */
    void onPartsReady(boolean downloading) {
        if (downloading) {
            if (this.currentIssue.getSections().size() == 0) {
                queuePartRequest(this.currentIssue.getDefaultSection().getTitle());
            } else {
                for (int i = 0; i < this.currentIssue.getSections().size(); i++) {
                    queuePartRequest(this.currentIssue.getSection(i).getTitle());
                }
            }
            getDownloader().processQueue();
        }
    }

    private void queuePartRequest(String partName) {
        try {
            File file = getPartFile(partName);
            // Only parts whose file already exists locally are handed to the downloader.
            if (file != null && file.exists()) {
                getDownloader().addPartRequest(partName);
            }
        } catch (Exception e) {
            Log.e("ReaderApp", "PPPdfCache.getPdfPartRequest - Exception", e);
        }
    }

    /**
     * When highQuality is false, this only looks up the large-bitmap list and never renders. When highQuality is true,
     * a memory hit is returned at once; otherwise a render is queued and null is returned, and the
     * view is updated after rendering.
     */
    public Bitmap getPageBitmap(PageView pageView, PPPage page, int height, boolean highQuality, ReaderView readerView) {
        try {
            PPIssue issue = page.getIssue();
            int pageNumber = page.getIndex();
            // Full-page key: scale 0 and no origin, e.g. "pub/iss/v/007/1600/0/0/0" for page 7 at
            // height 1600.
            String pageKey = buildPageKey(issue.getPublicationId(), issue.getIssueId(), issue.getVersion(), pageNumber, height, 0, null);
            if (!highQuality) {
                NamedBitmap namedBitmap = getLargeBitmap(pageKey);
                if (namedBitmap != null) {
                    return namedBitmap.getBitmap();
                }
                return null;
            }
            // Only an exact key match counts, so a bitmap of the same page at another height is
            // not returned.
            Bitmap memoryBitmap = getMemoryBitmap(pageKey);
            if (memoryBitmap != null) {
                return memoryBitmap;
            }
            addRequest(new RenderRequest(page, pageView, pageKey, highQuality, height));
        } catch (Exception e) {
            Log.e("ReaderApp", "PPPdfCache.getCachedBitmapOrAsyncRenderAndInvalidate", e);
        }
        return null;
    }

    /**
     * With an origin, returns the tile with exactly that key. Without one, findLargeBitmap returns
     * the first tile of the same page, height and width at any origin.
     */
    public NamedBitmap getCachedPageEntry(PPPage page, int height, int width, PointF origin) {
        PPIssue issue = page.getIssue();
        int pageNumber = page.getIndex();
        String pageKey = buildPageKey(issue.getPublicationId(), issue.getIssueId(), issue.getVersion(), pageNumber, height, width, origin);
        if (origin != null) {
            return getLargeBitmap(pageKey);
        }
        return findLargeBitmap(pageKey);
    }

    /**
     * A tile already cached is only redrawn; otherwise a low-quality request is queued, which
     * renderPageBitmap sends to renderTile instead of a full-page render.
     */
    public void requestTileRender(PageView pageView, PPPage page, PointF origin, int height, int width, ReaderView readerView) {
        PPIssue issue = page.getIssue();
        int pageNumber = page.getIndex();
        String pageKey = buildPageKey(issue.getPublicationId(), issue.getIssueId(), issue.getVersion(), pageNumber, height, width, origin);
        if (getLargeBitmap(pageKey) != null) {
            pageView.invalidate();
            return;
        }
        RenderRequest renderRequest = new RenderRequest(page, pageView, pageKey, false, height, width, origin);
        renderRequest.setPageIndex(page.getIndex());
        addRequestRemovingLarge(renderRequest);
    }

    public void refreshIssue() {
        getDownloader().startDownload(this.currentIssue);
    }

    /**
     * Same as addRequest except that the worker is started with the given page instead of the
     * request's own, which matters only when no worker exists yet.
     */
    void addRequestToWorker(RenderRequest renderRequest, int pageIndex) {
        if (!isRequestQueued(renderRequest)) {
            try {
                if (!(renderRequest instanceof CallbackRenderRequest)) {
                    removeRequest(renderRequest);
                }
                appendRequest(renderRequest);
                if (Logger.isEnabled()) {
                    Logger.debug("PPPdfCache.addRequest() - Added request: " + renderRequest);
                    Logger.debug("PPPdfCache.addRequest() - Total requests: " + this.requests.size());
                    Logger.debug("PPPdfCache.addRequest() - Requests enqueued: " + this.requests.toString());
                }
                startRenderThread(pageIndex);
            } catch (OutOfMemoryError e) {
                Log.e("ReaderApp", "PPPdfCache.addRequest - Too many requests, out of memory error", e);
                handleOutOfMemory();
            }
        }
    }

    private void removeRequest(RenderRequest renderRequest) {
        this.requests.remove(renderRequest);
    }

    /**
     * pageIndex -1 means plain stack order: the most recent request is popped.
     */
    private RenderRequest takeRequest(int pageIndex) {
        RenderRequest renderRequest;
        if (this.requests.empty()) {
            renderRequest = null;
        } else if (pageIndex == -1) {
            renderRequest = this.requests.pop();
        } else if (this.requests.firstElement() instanceof CallbackRenderRequest) {
            renderRequest = this.requests.pop();
        } else {
            // take the request closest to the given page, preferring later pages on a tie
            int nearestIndex = this.requests.size() - 1;
            // Example: worker page 5, queued pages 4 and 6 with 6 on top: the top starts as best
            // at distance 1, page 4 has distance -1, equal in size but not positive, so page 6 is
            // taken. With 4 on top, page 6 replaces it for the same reason.
            int nearestDistance = this.requests.get(this.requests.size() - 1).pageIndex - pageIndex;
            for (int i = 0; i < this.requests.size() - 1; i++) {
                int distance = this.requests.get(i).pageIndex - pageIndex;
                if (Math.abs(distance) < Math.abs(nearestDistance) || Math.abs(distance) == Math.abs(nearestDistance) && distance > 0) {
                    nearestDistance = distance;
                    nearestIndex = i;
                }
            }
            renderRequest = this.requests.remove(nearestIndex);
        }
        return renderRequest;
    }

    /**
     * Runs on the worker for each request. Synchronized on the instance, so it never overlaps
     * recycleBitmaps, renderRegion or renderRegionWithLayout, which share the same monitor. The
     * result is reported to a callback as a file path or followed by a main-thread call on the
     * requesting view.
     */
    private synchronized void processRequest(final RenderRequest renderRequest) {
        Bitmap bitmap = null;
        boolean isCallback = renderRequest instanceof CallbackRenderRequest;
        if (!isCallback) {
            // The disk cache is consulted only for view requests; a callback request always
            // renders unless a tile is cached under its key.
            File issueFile = this.pageCache.getIssueFile(renderRequest.key, renderRequest.issue);
            DebugChecks.assertTrue(issueFile != null);
            if (this.diskCacheEnabled) {
                bitmap = readBitmapFile(issueFile);
            }
            if (bitmap != null) {
                // A disk hit goes into the memory cache, so the next getPageBitmap call for this
                // key returns it.
                addMemoryBitmap(renderRequest.key, bitmap, renderRequest.pageIndex);
            }
        }
        NamedBitmap namedBitmap = getLargeBitmap(renderRequest.key);
        // When a tile is already cached under this key, nothing is rendered and no callback or
        // view is notified.
        if (namedBitmap == null || renderRequest.key.compareTo(namedBitmap.getName()) != 0) {
            Bitmap pageBitmap = bitmap;
            // At most two render attempts, and none after a disk hit. An attempt fails when the
            // part is missing, since preparePart then hands it to the downloader and returns
            // false.
            for (int i = 0; pageBitmap == null && i < 2; i++) {
                long currentTimeMillis = System.currentTimeMillis();
                pageBitmap = renderBitmap(renderRequest);
                Log.d("ReaderApp", "PPPdfCache.processRequest - Rendering time for page " + renderRequest.pageIndex + ": " + (System.currentTimeMillis() - currentTimeMillis));
            }
            if (isCallback) {
                final CallbackRenderRequest callbackRenderRequest = (CallbackRenderRequest) renderRequest;
                // The callback learns of the result through the file renderPageBitmap wrote under
                // the same key and issue, not through the bitmap; with no such file it gets
                // onFileError with a null exception.
                final File cachedFile = this.pageCache.getIssueFile(renderRequest.key, renderRequest.issue);
                if (cachedFile == null || !cachedFile.exists()) {
                    notifyError(callbackRenderRequest.getCallback(), null);
                } else {
                    PPApplication.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callbackRenderRequest.getCallback().onFile(cachedFile.getAbsolutePath(), (File) null);
                        }
                    });
                }
            } else if (pageBitmap != null && renderRequest.getRenderer() != null) {
                // The view is read again on the main thread and checked for null before recycle is
                // called on it.
                PPApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        PageView renderer = renderRequest.getRenderer();
                        if (renderer != null) {
                            renderer.recycle();
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the cached thumbnail at once, or null on a miss while a background task loads the
     * page's thumbnail file into the cache and then invalidates the view, so its next draw finds
     * it. Cache keys join the issue's string form with the page index.
     */
    public Bitmap getThumbnail(final PageView pageView, final PPPage page) {
        final String pageIndexText = String.valueOf(page.getIndex());
        Bitmap bitmap = this.thumbnailCache.get(page.getIssue() + pageIndexText);
        if (bitmap == null) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return loadThumbnail(params);
                }

                @Override
                protected void onPostExecute(Void result) {
                    invalidateView(result);
                }

                protected Void loadThumbnail(Void... params) {
                    Bitmap thumbnail;
                    // The path is built by string concatenation, so the issue files directory
                    // string is expected to end with a separator.
                    String path = PageCache.getInstance().getIssueFilesDir(page.getIssue()) + "thumbs" + String.format("/%03d.jpg", new Object[]{Integer.valueOf(page.getIndex())});
                    File file = new File(path);
                    if (file.exists()) {
                        thumbnail = readBitmapFile(file);
                        // Runs on the background thread; only the invalidate in onPostExecute
                        // touches the view, on the main thread.
                        thumbnailCache.put(page.getIssue() + pageIndexText, thumbnail);
                    }
                    return null;
                }

                protected void invalidateView(Void result) {
                    pageView.invalidate();
                }
            }.execute(new Void[0]);
        }
        return bitmap;
    }

    /**
     * Decodes a file through pageCache's decrypting stream. Up to three attempts; any Throwable,
     * out-of-memory included, frees every cached bitmap before the next try. Returns null for a
     * missing file, after three failures, or when BitmapFactory cannot decode the data.
     */
    private Bitmap readBitmapFile(File file) {
        Bitmap bitmap = null;
        if (file != null && file.exists()) {
            for (int i = 0; i < 3; i++) {
                try {
                    InputStream inputStream = this.pageCache.openDecryptedStream(file.getAbsolutePath());
                    if (inputStream != null) {
                        try {
                            // The finally closes the stream even though the decoded bitmap is
                            // returned from inside the try.
                            return BitmapFactory.decodeStream(inputStream);
                        } finally {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.w("ReaderApp", "PPPdfCache.getBitmapFromDiskCache - close", e);
                            }
                        }
                    }
                } catch (Throwable th) {
                    recycleBitmaps();
                    Log.e("ReaderApp", "PPPdfCache.getBitmapFromDiskCache", th);
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns null when the part is not ready or rendering throws; processRequest may then try
     * once more.
     */
    private Bitmap renderBitmap(final RenderRequest renderRequest) {
        Bitmap bitmap = null;
        debug.assertion.Assertions.assertNotNull(renderRequest);
        long currentTimeMillis = System.currentTimeMillis();
        try {
            PageSection section = renderRequest.issue.getSectionForPage(renderRequest.pageIndex);
            if (preparePart(renderRequest, section, renderRequest.pageIndex)) {
                Bitmap rendered = renderPageBitmap(renderRequest, section);
                Logger.debug("Rendering for page " + renderRequest.pageIndex + " finished after: " + (System.currentTimeMillis() - currentTimeMillis));
                bitmap = rendered;
            }
        } catch (OutOfMemoryError e) {
            // Each handleOutOfMemory call frees all cached bitmaps and may lower the budget by one
            // screen, so one error here can lower it by two.
            handleOutOfMemory();
            Log.e("ReaderApp", "PPPdfCache.renderBitmap - " + renderRequest.key, e);
            handleOutOfMemory();
        } catch (Throwable th) {
            Log.e("ReaderApp", "PPPdfCache.renderBitmap - rendered " + renderRequest.key, th);
        }
        return bitmap;
    }

    /**
     * A load is needed when there is no engine, no open document, or a titled section whose part
     * differs from the loaded one. A section with a null title reuses whatever part is open.
     */
    private boolean needsPartLoad(PageSection pageSection) {
        String fileName = pageSection.getTitle();
        return this.pdfEngine == null || !this.pdfEngine.isOpen() || (fileName != null && !fileName.equals(this.loadedPartName));
    }

    /**
     * Returns true only when the part file is on disk. Otherwise, for a logged-in user, the
     * section, request and page go to the downloader's renderPart, and this render fails for now.
     */
    private boolean ensurePartFile(File file, RenderRequest renderRequest, PageSection pageSection, int pageIndex) throws InterruptedException {
        if (file.exists()) {
            return true;
        }
        if (PPApplication.getInstance().isLoggedIn()) {
            getDownloader().renderPart(pageSection, renderRequest, pageIndex);
        }
        return false;
    }

    private boolean preparePart(RenderRequest renderRequest, PageSection pageSection, int pageIndex) throws InterruptedException, IOException {
        if (!needsPartLoad(pageSection)) {
            return true;
        }
        // The open document is closed before the new part is known to exist, so after a failure
        // here no part is open and the next request loads one again.
        if (this.pdfEngine.isOpen()) {
            this.pdfEngine.closeDocument();
            this.loadedPartName = null;
        }
        String fileName = pageSection.getTitle();
        File partFile = getPartFile(fileName);
        if (!ensurePartFile(partFile, renderRequest, pageSection, pageIndex) || !loadPart(partFile, renderRequest, fileName)) {
            return false;
        }
        // Recorded only after a successful load.
        this.loadedPartName = fileName;
        return true;
    }

    private boolean loadPart(File file, RenderRequest renderRequest, String fileName) throws IOException {
        // If the engine already reports this name as its document, the load counts as failed and
        // preparePart returns false.
        if (this.pdfEngine.isDocumentSet(fileName)) {
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        InputStream openStream = this.pageCache.openDecryptedFile(file);
        boolean loaded = this.pdfEngine.setPdfDocSync(openStream, fileName, false);
        Logger.debug("Time to open the part for page " + renderRequest.pageIndex + " (success = " + loaded + "): " + (System.currentTimeMillis() - currentTimeMillis) + " msecs");
        return loaded;
    }

    /**
     * Sizes and renders one page of the open part, then stores it. Callback requests fill the box
     * given by scale (width) and index (height) and are cropped to it; view requests use index as
     * height and keep the page's aspect ratio. High-quality results go to memory (view requests
     * only) and to disk.
     */
    private Bitmap renderPageBitmap(RenderRequest renderRequest, PageSection pageSection) throws IOException {
        CallbackRenderRequest callbackRenderRequest;
        DebugChecks.assertTrue(this.pdfEngine.isOpen() && this.pdfEngine.isDocumentSet(pageSection.getTitle()));
        DebugChecks.assertTrue(this.loadedPartName != null);
        // Page indices are global to the issue; the engine needs the index relative to the first
        // page of the part: one-based, as the engine renders pages, while it gives bounds by zero-based index.
        int partPageIndex = renderRequest.pageIndex - pageSection.getPosition();
        RectF pageBounds = this.pdfEngine.getPageBounds(partPageIndex - 1);
        double width = (double) pageBounds.width();
        double height = (double) pageBounds.height();
        int bitmapWidth;
        int bitmapHeight;
        // Example: a 600 by 800 page with scale 900 and index 1000 gives ratios 1.5 and 1.25; the
        // larger wins, so the page renders at 900 by 1200 and cropBitmap later keeps the top-left
        // 900 by 1000.
        if (renderRequest instanceof CallbackRenderRequest) {
            callbackRenderRequest = (CallbackRenderRequest) renderRequest;
            double widthRatio = ((double) callbackRenderRequest.scale) / width;
            double heightRatio = ((double) callbackRenderRequest.index) / height;
            if (widthRatio > heightRatio) {
                bitmapWidth = callbackRenderRequest.scale;
                bitmapHeight = (int) (widthRatio * height);
            } else {
                bitmapHeight = callbackRenderRequest.index;
                bitmapWidth = (int) (width * heightRatio);
            }
        } else {
            // Example: index 1600 on a 600 by 800 page gives a width of 1600 / 800 * 600 = 1200.
            bitmapHeight = renderRequest.index;
            bitmapWidth = (int) (bitmapHeight / height * width);
        }
        long currentTimeMillis = System.currentTimeMillis();
        Bitmap bitmap;
        // Low-quality requests are tiles: renderTile renders only a region and files it in
        // largeBitmaps itself.
        if (renderRequest.highQuality) {
            bitmap = this.pdfEngine.renderPage(bitmapWidth, bitmapHeight, partPageIndex, renderRequest.issue.getIssueId(), renderRequest.issue.getPublicationId());
        } else {
            bitmap = renderTile(renderRequest, partPageIndex);
        }
        if (renderRequest instanceof CallbackRenderRequest && bitmap != null) {
            callbackRenderRequest = (CallbackRenderRequest) renderRequest;
            bitmap = cropBitmap(bitmap, callbackRenderRequest.scale, callbackRenderRequest.index);
        }
        Logger.debug("Effective rendering time for page " + renderRequest.pageIndex + ": " + (System.currentTimeMillis() - currentTimeMillis));
        if (!(renderRequest instanceof CallbackRenderRequest) && renderRequest.highQuality) {
            addMemoryBitmap(renderRequest.key, bitmap, renderRequest.pageIndex);
        }
        try {
            // Callback requests are written even with the disk cache off, because processRequest
            // reports them through the cached file. A failed write is logged and the bitmap is
            // still returned.
            if (renderRequest.highQuality && (this.diskCacheEnabled || renderRequest instanceof CallbackRenderRequest)) {
                currentTimeMillis = System.currentTimeMillis();
                this.pageCache.putBitmapIntoCache(renderRequest.key, bitmap, renderRequest.issue);
                Log.d("ReaderApp", "PPPdfCache - " + renderRequest.key + " saved to disk (" + (System.currentTimeMillis() - currentTimeMillis) + "ms)");
            }
        } catch (Exception e) {
            Log.e("ReaderApp", "PPPdfCache.renderBitmap - " + renderRequest.key, e);
        }
        return bitmap;
    }

    /**
     * Frees all cached bitmaps and shrinks the budget by one screen, not below 3, saving the new
     * count.
     */
    private void handleOutOfMemory() {
        recycleBitmaps();
        if (this.cachedPagesCount > 3) {
            this.cachedPagesCount--;
            updateCacheSize();
            saveCachedPagesCount();
        }
    }

    /**
     * factor converts view pixels into page units: a page 800 high rendered at 1600 gives factor = 0.5. The
     * tile is clipped to the parent view's size, measured from the origin, so only the visible
     * area is rendered.
     */
    private Bitmap renderTile(RenderRequest renderRequest, int partPageIndex) throws IOException {
        int scale = renderRequest.scale;
        int index = renderRequest.index;
        double factor = (double) this.pdfEngine.getPageBounds(partPageIndex - 1).height() / index;
        // The request's view must have a PagedView parent, or the cast throws.
        PagedView pagedView = (PagedView) renderRequest.getRenderer().getParent();
        int height = pagedView.getHeight();
        int width = pagedView.getWidth();
        PointF origin = renderRequest.getOrigin();
        // clip the tile to the visible area of the parent view
        float right = scale - origin.x > width ? width + origin.x : scale;
        float bottom = index - origin.y > height ? height + origin.y : index;
        float tileWidth = scale - origin.x > width ? width : scale - origin.x;
        float tileHeight = index - origin.y > height ? height : index - origin.y;
        // region is in page units: view coordinates multiplied by factor.
        RectF region = new RectF((float) (origin.x * factor), (float) (origin.y * factor), (float) (right * factor), (float) (bottom * factor));
        Bitmap tile = this.pdfEngine.renderRegion(tileWidth, tileHeight, region, partPageIndex, renderRequest.issue.getIssueId(), renderRequest.issue.getPublicationId(), factor);
        addLargeBitmap(renderRequest.key, tile);
        return tile;
    }

    /**
     * Recycles and drops every tile whose key has this page number in its fourth segment. Matches
     * are collected first and removed together afterwards; any exception is logged.
     */
    public void removeLargeBitmapsForPage(int pageNumber) {
        int j = 0;
        try {
            List matches = new ArrayList();
            int i = 0;
            while (i < this.largeBitmaps.size()) {
                NamedBitmap namedBitmap = this.largeBitmaps.get(i);
                if (namedBitmap.getName().split("/")[3].compareTo(String.format("%03d", new Object[]{Integer.valueOf(pageNumber)})) == 0) {
                    matches.add(namedBitmap);
                }
                i++;
            }
            while (j < matches.size()) {
                Bitmap bitmap = ((NamedBitmap) matches.get(j)).getBitmap();
                if (!(bitmap == null || bitmap.isRecycled())) {
                    bitmap.recycle();
                }
                ((NamedBitmap) matches.get(j)).getName();
                j++;
            }
            this.largeBitmaps.removeAll(matches);
        } catch (Exception e) {
            Log.e("ReaderApp", "PPPdfCache.removeLargeBitmapsForPage - Exception " + e);
        }
    }

    /**
     * Keeps largeBitmaps to one tile per page and at most four: tiles of the same page are
     * recycled first, then, if four remain, the oldest at the end is recycled and dropped, and the
     * new tile goes in front.
     */
    private void addLargeBitmap(String key, Bitmap bitmap) {
        removeLargeBitmapsForPage(Integer.parseInt(key.split("/")[3]));
        if (this.largeBitmaps.size() >= 4) {
            NamedBitmap namedBitmap = this.largeBitmaps.remove(this.largeBitmaps.size() - 1);
            Bitmap oldBitmap = namedBitmap.getBitmap();
            if (!oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
            this.largeBitmaps.remove(namedBitmap);
        }
        this.largeBitmaps.add(0, new NamedBitmap(key, bitmap));
    }

    /**
     * How many bitmaps of pixelsPerBitmap pixels fit in the budget. For example, a 10,368,000 budget with
     * 2,073,600-pixel bitmaps gives 5. pixelsPerBitmap must not be 0.
     */
    public int computeBitmapCount(long pixelsPerBitmap) {
        return (int) (this.maxCachedPixels / pixelsPerBitmap);
    }

    /**
     * Exact key match; the catch covers the list shrinking on another thread between size() and
     * get(i).
     */
    private NamedBitmap getLargeBitmap(String key) {
        if (this.largeBitmaps == null) {
            return null;
        }
        int i = 0;
        try {
            while (i < this.largeBitmaps.size()) {
                NamedBitmap namedBitmap = this.largeBitmaps.get(i);
                if (namedBitmap.getName().equals(key)) {
                    return namedBitmap;
                }
                i++;
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.debug("PPPdfCache.getLargeBitmapFromMemoryCache() - Exception: " + e);
        }
        return null;
    }

    /**
     * Every "/0/0" is removed from the key and the first tile whose name contains the rest
     * matches. Example: "pub/iss/v/007/1600/800/0/0" becomes "pub/iss/v/007/1600/800", matching a
     * tile of page 7 at that height and width at any origin.
     */
    private NamedBitmap findLargeBitmap(String key) {
        if (this.largeBitmaps == null) {
            return null;
        }
        try {
            String keyWithoutOrigin = key.replace("/0/0", "");
            int i = 0;
            while (i < this.largeBitmaps.size()) {
                if (this.largeBitmaps.get(i).getName().contains(keyWithoutOrigin)) {
                    return this.largeBitmaps.get(i);
                }
                i++;
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.debug("PPPdfCache.getLargeBitmapFromMemoryCache - Exception: " + e);
        }
        return null;
    }

    /**
     * Keeps the top-left width by height area; a zero in either dimension returns the bitmap
     * unchanged. The bitmap must be at least that large, or createBitmap throws.
     */
    private Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
        return (width == 0 || height == 0) ? bitmap : Bitmap.createBitmap(bitmap, 0, 0, width, height);
    }

    /**
     * A recycled entry is dropped and reported as a miss, so getPageBitmap queues a new render.
     */
    private Bitmap getMemoryBitmap(String key) {
        int i = 0;
        while (i < this.memoryBitmaps.size()) {
            NamedBitmap namedBitmap = this.memoryBitmaps.get(i);
            if (namedBitmap.getName().equals(key)) {
                Bitmap bitmap = namedBitmap.getBitmap();
                if (bitmap == null || !bitmap.isRecycled()) {
                    return bitmap;
                }
                Log.d("ReaderApp", "PPPdfCache.getBitmapFromMemoryCache - " + key + " was recycled");
                this.memoryBitmaps.remove(namedBitmap);
                return null;
            }
            i++;
        }
        return null;
    }

    /**
     * Rules: a key that is already present, compared without case, is not added again. Any other
     * bitmap of the same page (the first four key segments) is replaced. Entries are then evicted
     * farthest page first until the pixel total fits the budget. If the new page is farther from
     * page pageIndex than every cached one, it is not cached at all.
     */
    private void addMemoryBitmap(String key, Bitmap bitmap, int pageIndex) {
        // The budget is recomputed from the display on each call, so it follows the latest
        // cachedPagesCount.
        updateCacheSize();
        for (int i = 0; i < this.memoryBitmaps.size(); i++) {
            if (this.memoryBitmaps.get(i).getName().compareToIgnoreCase(key) == 0) {
                return;
            }
        }
        // pagePrefix is the first four segments with a trailing slash, e.g. "pub/iss/v/007/"; the
        // key needs at least four segments.
        String[] keySegments = key.split("/");
        String pagePrefix = "";
        for (int i = 0; i < 4; i++) {
            pagePrefix = pagePrefix + keySegments[i] + "/";
        }
        int matchIndex = -1;
        for (int i = 0; i < this.memoryBitmaps.size(); i++) {
            if (this.memoryBitmaps.get(i).getName().contains(pagePrefix)) {
                matchIndex = i;
            }
        }
        if (matchIndex >= 0) {
            this.memoryBitmaps.remove(matchIndex);
        }
        long totalPixels;
        // The new bitmap's own pixels are not counted. Example: with a 10,368,000 budget and five
        // cached 2,073,600-pixel bitmaps the total equals the budget, so a sixth is added without
        // eviction and the list then holds 12,441,600 pixels; the next add evicts.
        do {
            totalPixels = 0;
            for (NamedBitmap namedBitmap : this.memoryBitmaps) {
                Bitmap cachedBitmap = namedBitmap.getBitmap();
                int width = cachedBitmap.getWidth();
                totalPixels = cachedBitmap.getHeight() * width + totalPixels;
            }
            // over budget: evict the bitmap of the page farthest from the current one
            if (totalPixels > this.maxCachedPixels) {
                int farthestDistance = Math.abs(Integer.valueOf(this.memoryBitmaps.get(0).getName().split("/")[3]).intValue() - pageIndex);
                int farthestIndex = 0;
                for (int i = 1; i < this.memoryBitmaps.size(); i++) {
                    int distance = Math.abs(Integer.valueOf(this.memoryBitmaps.get(i).getName().split("/")[3]).intValue() - pageIndex);
                    if (distance > farthestDistance || distance == farthestDistance && Integer.valueOf(this.memoryBitmaps.get(0).getName().split("/")[3]).intValue() - pageIndex < 0) {
                        farthestDistance = distance;
                        farthestIndex = i;
                    }
                }
                if (farthestDistance < Math.abs(Integer.valueOf(key.split("/")[3]).intValue() - pageIndex)) {
                    return;
                }
                Bitmap evictedBitmap = this.memoryBitmaps.remove(farthestIndex).getBitmap();
                if (!evictedBitmap.isRecycled()) {
                    evictedBitmap.recycle();
                }
            }
        } while (totalPixels > this.maxCachedPixels);
        // Newest first, so index 0 is the most recently added page.
        this.memoryBitmaps.add(0, new NamedBitmap(key, bitmap));
    }

    /**
     * Recycles every memory bitmap and tile, empties both lists and the thumbnail cache, and asks
     * the VM for a collection. Bitmaps already handed to views are the same objects and are
     * recycled too.
     */
    public synchronized void recycleBitmaps() {
        if (this.memoryBitmaps != null) {
            for (NamedBitmap namedBitmap : this.memoryBitmaps) {
                Bitmap bitmap = namedBitmap.getBitmap();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            this.memoryBitmaps.clear();
        }
        if (this.largeBitmaps != null) {
            for (int i = 0; i < this.largeBitmaps.size(); i++) {
                Bitmap bitmap = this.largeBitmaps.get(i).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            this.largeBitmaps.clear();
        }
        this.thumbnailCache.clear();
        System.gc();
    }

    /**
     * Only pending requests are dropped; a request the worker is processing finishes, and cached
     * bitmaps are kept.
     */
    public void onIssueChanged(PPIssue issue) {
        if (issue != null) {
            clearRequests();
        }
    }

    /**
     * Layout of every key in this class: publication/issue/encoded version/three-digit
     * page/index/scale/origin. Example: page 7, index 1600, scale 800, origin (100, 50) gives
     * "pub/iss/v/007/1600/800/100.0/50.0"; a null origin ends it in "0/0". Callers split on "/",
     * so publication and issue ids must contain no slash.
     */
    public String buildPageKey(String publicationId, String issueId, String version, int pageNumber, int index, int scale, PointF origin) {
        String originSegment = "0/0";
        if (origin != null) {
            originSegment = origin.x + "/" + origin.y;
        }
        // The version is the issue's thumbnails url: it is encoded so that the page stays the key's fourth segment.
        return String.format("%s/%s/%s/%03d/%d/%d/%s", new Object[]{publicationId, issueId, Uri.encode(version), Integer.valueOf(pageNumber), Integer.valueOf(index), Integer.valueOf(scale), originSegment});
    }

    /**
     * Returns the first memory bitmap of this page at any height, or null; the key is built only
     * for its page prefix.
     */
    public Bitmap getMemoryBitmapForPage(PPPage page) {
        Bitmap bitmap = null;
        int i = 0;
        String[] keySegments = buildPageKey(page.getIssue().getPublicationId(), page.getIssue().getIssueId(), page.getIssue().getVersion(), page.getIndex(), 0, 0, null).split("/");
        String pagePrefix = "";
        for (int j = 0; j < 4; j++) {
            String segment = keySegments[j];
            pagePrefix = pagePrefix + segment + "/";
        }
        while (i < this.memoryBitmaps.size()) {
            NamedBitmap namedBitmap = this.memoryBitmaps.get(i);
            if (namedBitmap.getName().contains(pagePrefix)) {
                bitmap = namedBitmap.getBitmap();
                break;
            }
            i++;
        }
        return bitmap;
    }

    /**
     * True when the part file of the section holding this page exists in the issue's files
     * directory.
     */
    public boolean isPageDownloaded(PPPage page) {
        PPIssue issue = page.getIssue();
        return getPartFile(issue, issue.getSectionForPage(page.getIndex()).getTitle()).exists();
    }

    public File getPartFile(String partName) {
        return getPartFile(this.currentIssue, partName);
    }

    /**
     * Part files are named by the URL-encoded part title in the issue's files directory;
     * savePdfPart uses the same encoding, so both agree on the name.
     */
    public File getPartFile(PPIssue issue, String partName) {
        String issueFilesDir = this.pageCache.getIssueFilesDir(issue);
        return new File(issueFilesDir, StringUtilities.urlEncode(partName));
    }

    /**
     * Both region renders share the instance monitor with processRequest, so they never run while
     * a queued render does.
     */
    public synchronized Bitmap renderRegion(String key, Rect renderRect, boolean transparentBackground) throws OutOfMemoryError {
        PathWithIndex pathWithIndex = new PathWithIndex(key);
        return this.pdfEngine.renderStream(pathWithIndex.getPath(), renderRect, transparentBackground, pathWithIndex.openStream(this.pageCache), pathWithIndex.getIndex());
    }

    public synchronized Bitmap renderRegionWithLayout(String key, ImageSize imageSize, Rect cropRegion, boolean transparentBackground) {
        PathWithIndex pathWithIndex = new PathWithIndex(key);
        return this.pdfEngine.renderStreamCropped(pathWithIndex.getPath(), imageSize.getSize(), cropRegion, transparentBackground, pathWithIndex.openStream(this.pageCache), pathWithIndex.getIndex());
    }

    /**
     * Opens the decrypted part on a new thread and hands the stream to the callback on that same
     * thread, not the main thread. An IOException is logged and the callback gets a null stream.
     */
    public void loadPartStreamAsync(final String key, final StreamCallback streamCallback) {
        final File file = getPartFile(key);
        Logger.debug("File: " + file.getName());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    inputStream = PdfPageCache.this.pageCache.openDecryptedFile(file);
                } catch (IOException e) {
                    Logger.debug("Exception:" + e.getMessage());
                }
                Logger.debug("PPPdfCache.getDeobfuscatedStreamFromFileAsync() - Calling OnStreamLoaded");
                streamCallback.accept(inputStream, key);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Creates the downloader if needed and initialises its file manager with the given context on
     * every call.
     */
    public IssueDownloader getDocumentHandle(Context context) {
        this.downloader = getDownloader();
        this.downloader.initFileManager(context);
        return this.downloader;
    }

    /**
     * Created lazily; releaseDocument drops it, so the next call builds a fresh one.
     */
    private IssueDownloader getDownloader() {
        if (this.downloader == null) {
            this.downloader = new IssueDownloader(this.pageCache, this);
        }
        return this.downloader;
    }

    /**
     * Copies the downloaded part into the issue files directory under its URL-encoded name by way
     * of a ".tmp" file, then deletes the part's file-info file when pageCache has one.
     */
    void savePdfPart(FileHelper fileHelper, File localFile, File filesDir, String partName) throws IOException {
        File part = new File(filesDir, StringUtilities.urlEncode(partName));
        File written = new File(filesDir, part.getName() + ".tmp");
        fileHelper.copyFileToPath(localFile.getAbsolutePath(), written);
        // The renderer opens a part as soon as it exists, so it takes its name only once whole.
        written.renameTo(part);
        File fileInfoFile = this.pageCache.getFileInfoFile(partName);
        if (fileInfoFile != null && fileInfoFile.exists()) {
            fileInfoFile.delete();
        }
        Logger.debug("PPIssueDownloader.processPdfPartRequest - part saved in " + filesDir.getAbsolutePath());
    }

    public void setIssue(PPIssue issue) {
        this.currentIssue = issue;
    }

    /**
     * Drops pending requests only; nothing is recycled and the worker keeps running, waiting for
     * new ones.
     */
    public void clearRequests() {
        this.requests.clear();
    }

    /**
     * Only forgets the downloader; the part open in the engine stays loaded.
     */
    public void releaseDocument() {
        this.downloader = null;
    }

    int getRequestCount() {
        return this.requests.size();
    }

    /**
     * Same as recycleBitmaps; pending requests stay queued.
     */
    public void clear() {
        recycleBitmaps();
    }
}
