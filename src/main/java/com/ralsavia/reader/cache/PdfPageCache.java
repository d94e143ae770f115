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

/**
 * Renders pages on one background worker, keeps recent page bitmaps in memory within a pixel
 * budget, and keeps up to four large or tile bitmaps. Bitmaps that are evicted or cleared are
 * recycled, so callers must not keep using a bitmap after it leaves the cache.
 */
public class PdfPageCache {
    private static final Object instanceLock = new Object();
    private static volatile PdfPageCache instance = null;
    private static final Object requestLock = new Object();
    private Thread renderThread;
    private final BitmapCache thumbnailCache = new BitmapCache(51200);
    private final PdfEngine pdfEngine;
    private final PageCache pageCache;
    private String loadedPartName;
    private IssueDownloader downloader;
    private boolean diskCacheEnabled = true;
    private int cachedPagesCount = 5;
    private long maxCachedPixels = 0;
    private final int cacheLifetime = 1209600;
    /**
     * Requests sit on a stack. Both push and append place the new request at the top, so pop
     * always takes the newest. The worker sleeps on requestLock while the stack is empty.
     */
    private volatile Stack<RenderRequest> requests = new Stack();
    private final List<NamedBitmap> memoryBitmaps = Collections.synchronizedList(new ArrayList());
    private final List<NamedBitmap> largeBitmaps = new CopyOnWriteArrayList();
    private PPIssue currentIssue = null;

    /**
     * The page index is fixed when the worker is created. Every later request is chosen by its
     * distance from that page, not from the page the request was added for.
     */
    private class RenderWorker implements Runnable {
        private final int pageIndex;

        private RenderWorker(int i) {
            this.pageIndex = i;
        }

        @Override
        public void run() {
            // An exception is logged and the loop resumes, so one failing request never ends the
            // worker. Only an interrupt leaves the loop.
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
                        if (!PdfPageCache.this.requests.empty()) {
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
                // The field is cleared so the next startRenderThread creates a fresh thread; a
                // terminated thread cannot be restarted.
                PdfPageCache.this.renderThread = null;
                return;
            }
        }
    }

    /**
     * Double-checked locking. The volatile field makes sure a thread that skips the lock still
     * sees a fully built instance.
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
        // A missing setting defaults to "true". parseBoolean treats any other text as false and
        // never throws.
        String configurationWithDefault = PPConfiguration.getInstance().getConfigurationWithDefault("ui-reader-enable-caching", Boolean.TRUE.toString());
        try {
            this.diskCacheEnabled = Boolean.parseBoolean(configurationWithDefault);
        } catch (Exception e) {
            Log.w("ReaderApp", String.format("PPPdfCache.putBitmapIntoCache: ui-reader-enable-caching contains an invalid value: %s", new Object[]{configurationWithDefault}), e);
        }
        loadCachedPagesCount();
        updateCacheSize();
        this.pageCache = pageCache;
        this.pdfEngine = PdfEngine.getInstance(PPApplication.getInstance().getApplicationContext());
    }

    private void loadCachedPagesCount() {
        PPPreferenceService.getIntPreference("start_number_of_cached_bitmaps", 5);
    }

    private void saveCachedPagesCount() {
        PPPreferenceService.putIntPreference("start_number_of_cached_bitmaps", this.cachedPagesCount);
    }

    /**
     * The memory budget is counted in pixels: screen width times height times cachedPagesCount.
     * For example, 1080 x 1920 x 5 gives 10,368,000 pixels. If there is no current activity, the
     * exception is logged and the previous budget stays, which is 0 before the first success.
     */
    private void updateCacheSize() {
        try {
            Display defaultDisplay = PPApplication.getCurrentActivity().getWindowManager().getDefaultDisplay();
            int width = defaultDisplay.getWidth();
            this.maxCachedPixels = defaultDisplay.getHeight() * width * this.cachedPagesCount;
        } catch (Exception e) {
            Logger.info("PPPdfCache.setNumberOfCachedPages - Exception while setting the number of cached pages: " + e);
        }
    }

    /**
     * The issue is built asynchronously. The part download starts before the request is queued, so
     * the render can find the file once it arrives. Failures while starting the build go to the
     * callback on the main thread.
     */
    public void requestLargeRender(final IssueBuilder issueBuilder, final String str, final int i, final int i2, final int i3, final CacheCallback cacheCallback) {
        try {
            issueBuilder.execute(new ResultCallback<Void>() {
                @Override
                public void onResult(Void result) {
                    PPIssue build = issueBuilder.build();
                    CallbackRenderRequest callbackRenderRequest = new CallbackRenderRequest(str, i, i2, cacheCallback, build, i3);
                    getDownloader().startDownload(build);
                    addRequest(callbackRenderRequest);
                }
            });
        } catch (Exception e) {
            notifyError(cacheCallback, e);
        }
    }

    private void notifyError(final CacheCallback cacheCallback, final Exception exception) {
        PPApplication.postToMain(new Runnable() {
            @Override
            public void run() {
                cacheCallback.onFileError(null, exception);
            }
        });
    }

    /**
     * A request that is already queued is ignored. Apart from callback requests, an equal entry is
     * removed before the push, which moves the request to the top.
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
                // The worker's page index comes only from the request that creates the thread;
                // later calls do not change it.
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
    private void addRequestAt(RenderRequest renderRequest, boolean z) {
        int size = this.requests.size();
        if (size >= 50) {
            this.requests.remove(0);
            size--;
        }
        if (z) {
            this.requests.push(renderRequest);
        } else {
            this.requests.add(size, renderRequest);
        }
        synchronized (requestLock) {
            requestLock.notifyAll();
        }
    }

    /**
     * Unlike addRequest, tile requests of the same page are dropped first, so only the newest tile
     * for a page stays queued. Out-of-memory here shrinks the cache before the worker is started.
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

    /**
     * Key segments are publication/issue/version/page(%03d)/index/scale/x/y. Segment 3 is the
     * zero-padded page number; segments 6 and 7 are the tile origin. A key built without a point
     * stores "0/0" there. A point is written as float text, such as "0.0", so every key built with
     * a point passes the non-"0" check.
     */
    private void removeRequestsForPage(RenderRequest renderRequest) {
        for (int i = 0; i < this.requests.size(); i++) {
            String[] split = this.requests.get(i).key.split("/");
            String format = String.format("%03d", new Object[]{Integer.valueOf(renderRequest.pageIndex)});
            // only tile requests (with a non-zero origin) of the same page are dropped
            if (split[3].compareTo(format) == 0 && split[6].compareTo("0") != 0 && split[7].compareTo("0") != 0) {
                this.requests.remove(i);
            }
        }
    }

    private boolean isRequestQueued(RenderRequest renderRequest) {
        return this.requests.contains(renderRequest);
    }

    /**
     * The thread is started only while it is NEW. A running worker is left alone, and
     * addRequestAt's notifyAll is what wakes it.
     */
    private void startRenderThread(int i) {
        if (this.renderThread == null) {
            this.renderThread = new Thread(new RenderWorker(i));
            this.renderThread.setPriority(Thread.MAX_PRIORITY);
        }
        if (this.renderThread.getState() == Thread.State.NEW) {
            this.renderThread.start();
        }
    }

    /**
     * An issue with no parts is treated as a single main part. Only parts whose file already
     * exists on disk are queued.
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

    private void queuePartRequest(String str) {
        try {
            File file = getPartFile(str);
            if (file != null && file.exists()) {
                getDownloader().addPartRequest(str);
            }
        } catch (Exception e) {
            Log.e("ReaderApp", "PPPdfCache.getPdfPartRequest - Exception", e);
        }
    }

    /**
     * When z is false, this only looks up the large-bitmap list and never renders. When z is true,
     * a memory hit is returned at once; otherwise a render is queued and null is returned, and the
     * view is updated after rendering.
     */
    public Bitmap getPageBitmap(PageView pageView, PPPage pPPage, int i, boolean z, ReaderView readerView) {
        try {
            PPIssue issue = pPPage.getIssue();
            int pageNumber = pPPage.getIndex();
            String buildPageKey = buildPageKey(issue.getPublicationId(), issue.getIssueId(), issue.getVersion(), pageNumber, i, 0, null);
            if (!z) {
                NamedBitmap namedBitmap = getLargeBitmap(buildPageKey);
                if (namedBitmap != null) {
                    return namedBitmap.getBitmap();
                }
                return null;
            }
            Bitmap memoryBitmap = getMemoryBitmap(buildPageKey);
            if (memoryBitmap != null) {
                return memoryBitmap;
            }
            addRequest(new RenderRequest(pPPage, pageView, buildPageKey, z, i));
        } catch (Exception e) {
            Log.e("ReaderApp", "PPPdfCache.getCachedBitmapOrAsyncRenderAndInvalidate", e);
        }
        return null;
    }

    /**
     * With a point this needs an exact key match. Without one, the "/0/0" origin is stripped and
     * any large bitmap whose key contains the rest is accepted.
     */
    public NamedBitmap getCachedPageEntry(PPPage pPPage, int i, int i2, PointF pointF) {
        PPIssue issue = pPPage.getIssue();
        int pageNumber = pPPage.getIndex();
        String buildPageKey = buildPageKey(issue.getPublicationId(), issue.getIssueId(), issue.getVersion(), pageNumber, i, i2, pointF);
        if (pointF != null) {
            return getLargeBitmap(buildPageKey);
        }
        return findLargeBitmap(buildPageKey);
    }

    public void requestTileRender(PageView pageView, PPPage pPPage, PointF pointF, int i, int i2, ReaderView readerView) {
        PPIssue issue = pPPage.getIssue();
        int pageNumber = pPPage.getIndex();
        String buildPageKey = buildPageKey(issue.getPublicationId(), issue.getIssueId(), issue.getVersion(), pageNumber, i, i2, pointF);
        // A tile that is already rendered only needs a redraw, so no request is queued.
        if (getLargeBitmap(buildPageKey) != null) {
            pageView.invalidate();
            return;
        }
        RenderRequest renderRequest = new RenderRequest(pPPage, pageView, buildPageKey, false, i, i2, pointF);
        renderRequest.setPageIndex(pPPage.getIndex());
        addRequestRemovingLarge(renderRequest);
    }

    public void refreshIssue() {
        getDownloader().startDownload(this.currentIssue);
    }

    void addRequestToWorker(RenderRequest renderRequest, int i) {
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
                startRenderThread(i);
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
     * Selection rule: an index of -1 takes the newest request, and a callback request at the
     * bottom also makes it take the newest. Otherwise the request whose page is nearest the
     * worker's page is taken, and on an equal distance the later page wins. For example, with the
     * worker at page 10 and queued pages 8 and 12, page 12 is taken.
     */
    private RenderRequest takeRequest(int i) {
        RenderRequest renderRequest;
        if (this.requests.empty()) {
            renderRequest = null;
        } else if (i == -1) {
            renderRequest = this.requests.pop();
        } else if (this.requests.firstElement() instanceof CallbackRenderRequest) {
            renderRequest = this.requests.pop();
        } else {
            // take the request closest to the given page, preferring later pages on a tie
            int size = this.requests.size() - 1;
            int size2 = this.requests.get(this.requests.size() - 1).pageIndex - i;
            for (int i2 = 0; i2 < this.requests.size() - 1; i2++) {
                int i3 = this.requests.get(i2).pageIndex - i;
                if (Math.abs(i3) < Math.abs(size2) || Math.abs(i3) == Math.abs(size2) && i3 > 0) {
                    size2 = i3;
                    size = i2;
                }
            }
            renderRequest = this.requests.remove(size);
        }
        return renderRequest;
    }

    /**
     * Synchronized so that rendering, part switching and cache updates never overlap with
     * renderRegion or recycleBitmaps. The disk-cached bitmap is tried first, and rendering is
     * attempted at most twice when nothing was found.
     */
    private synchronized void processRequest(final RenderRequest renderRequest) {
        Bitmap bitmap = null;
        boolean z = renderRequest instanceof CallbackRenderRequest;
        if (!z) {
            File issueFile = this.pageCache.getIssueFile(renderRequest.key, renderRequest.issue);
            DebugChecks.assertTrue(issueFile != null);
            if (this.diskCacheEnabled) {
                bitmap = readBitmapFile(issueFile);
            }
            if (bitmap != null) {
                addMemoryBitmap(renderRequest.key, bitmap, renderRequest.pageIndex);
            }
        }
        NamedBitmap namedBitmap = getLargeBitmap(renderRequest.key);
        // The render is skipped only when a large bitmap with exactly this key already exists.
        if (namedBitmap == null || renderRequest.key.compareTo(namedBitmap.getName()) != 0) {
            Bitmap readBitmapFile = bitmap;
            for (int i = 0; readBitmapFile == null && i < 2; i++) {
                long currentTimeMillis = System.currentTimeMillis();
                readBitmapFile = renderBitmap(renderRequest);
                Log.d("ReaderApp", "PPPdfCache.processRequest - Rendering time for page " + renderRequest.pageIndex + ": " + (System.currentTimeMillis() - currentTimeMillis));
            }
            // Callback requests are answered with the path of the cached file, not the bitmap.
            // That is why renderPageBitmap writes them to disk even when disk caching is off.
            if (z) {
                final CallbackRenderRequest callbackRenderRequest = (CallbackRenderRequest) renderRequest;
                final File issueFile2 = this.pageCache.getIssueFile(renderRequest.key, renderRequest.issue);
                if (issueFile2 == null || !issueFile2.exists()) {
                    notifyError(callbackRenderRequest.getCallback(), null);
                } else {
                    PPApplication.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callbackRenderRequest.getCallback().onFile(issueFile2.getAbsolutePath(), (File) null);
                        }
                    });
                }
            } else if (readBitmapFile != null && renderRequest.getRenderer() != null) {
                // The renderer is touched only on the main thread, and it is looked up again there
                // in case it has gone away in the meantime.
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
     * Returns the cached thumbnail, or null. On a miss the file thumbs/NNN.jpg is decoded in the
     * background, and the view is invalidated so the next call finds it. If the file is missing,
     * nothing is cached and each later call tries again.
     */
    public Bitmap getThumbnail(final PageView pageView, final PPPage pPPage) {
        final String valueOf = String.valueOf(pPPage.getIndex());
        Bitmap bitmap = this.thumbnailCache.get(pPPage.getIssue() + valueOf);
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
                    Bitmap readBitmapFile;
                    String str = PageCache.getInstance().getIssueFilesDir(pPPage.getIssue()) + "thumbs" + String.format("/%03d.jpg", new Object[]{Integer.valueOf(pPPage.getIndex())});
                    File file = new File(str);
                    if (file.exists()) {
                        readBitmapFile = readBitmapFile(file);
                        thumbnailCache.put(pPPage.getIssue() + valueOf, readBitmapFile);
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
     * Up to three attempts. Any throwable, including out-of-memory while decoding, frees every
     * cached bitmap before the next try. Null is returned if the file is absent or no stream could
     * be opened.
     */
    private Bitmap readBitmapFile(File file) {
        Bitmap bitmap = null;
        if (file != null && file.exists()) {
            for (int i = 0; i < 3; i++) {
                try {
                    InputStream openDecryptedStream = this.pageCache.openDecryptedStream(file.getAbsolutePath());
                    if (openDecryptedStream != null) {
                        try {
                            return BitmapFactory.decodeStream(openDecryptedStream);
                        } finally {
                            try {
                                openDecryptedStream.close();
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
     * Out-of-memory shrinks the cache, and the render returns null so processRequest can try once
     * more with the freed memory.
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
            handleOutOfMemory();
            Log.e("ReaderApp", "PPPdfCache.renderBitmap - " + renderRequest.key, e);
            handleOutOfMemory();
        } catch (Throwable th) {
            Log.e("ReaderApp", "PPPdfCache.renderBitmap - rendered " + renderRequest.key, th);
        }
        return bitmap;
    }

    /**
     * A new part must be loaded when the engine has none open or holds a different file. A section
     * with a null file name keeps whatever part is open.
     */
    private boolean needsPartLoad(PageSection pageSection) {
        String fileName = pageSection.getTitle();
        return this.pdfEngine == null || !this.pdfEngine.isOpen() || (fileName != null && !fileName.equals(this.loadedPartName));
    }

    /**
     * A missing file only triggers a download while online. The render still fails this time and
     * is expected to be requested again once the part arrives.
     */
    private boolean ensurePartFile(File file, RenderRequest renderRequest, PageSection pageSection, int i) throws InterruptedException {
        if (file.exists()) {
            return true;
        }
        if (PPApplication.getInstance().isLoggedIn()) {
            getDownloader().renderPart(pageSection, renderRequest, i);
        }
        return false;
    }

    /**
     * Only one part is open at a time: the current one is closed and its name cleared before the
     * next is loaded. loadedPartName is set only after a successful load.
     */
    private boolean preparePart(RenderRequest renderRequest, PageSection pageSection, int i) throws InterruptedException, IOException {
        if (!needsPartLoad(pageSection)) {
            return true;
        }
        if (this.pdfEngine.isOpen()) {
            this.pdfEngine.closeDocument();
            this.loadedPartName = null;
        }
        String fileName = pageSection.getTitle();
        File partFile = getPartFile(fileName);
        if (!ensurePartFile(partFile, renderRequest, pageSection, i) || !loadPart(partFile, renderRequest, fileName)) {
            return false;
        }
        this.loadedPartName = fileName;
        return true;
    }

    /**
     * Returns false if the engine already reports this part as loaded, which makes preparePart
     * fail.
     */
    private boolean loadPart(File file, RenderRequest renderRequest, String str) throws IOException {
        if (this.pdfEngine.isDocumentSet(str)) {
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        InputStream openStream = this.pageCache.openDecryptedFile(file);
        boolean loadPart = this.pdfEngine.setPdfDocSync(openStream, str, false);
        Logger.debug("Time to open the part for page " + renderRequest.pageIndex + " (success = " + loadPart + "): " + (System.currentTimeMillis() - currentTimeMillis) + " msecs");
        return loadPart;
    }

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
        int i;
        int i2;
        // Callback requests fit the page inside a scale x index box while keeping its aspect. For
        // example, a 600x800 page in a 300x300 box gives ratios 0.5 and 0.375, so the size is
        // 225x300. Other requests use index as the target height: index 1600 for a 600x800 page
        // gives 1200x1600.
        if (renderRequest instanceof CallbackRenderRequest) {
            callbackRenderRequest = (CallbackRenderRequest) renderRequest;
            double d2 = ((double) callbackRenderRequest.scale) / width;
            double d3 = ((double) callbackRenderRequest.index) / height;
            if (d2 > d3) {
                i = callbackRenderRequest.scale;
                i2 = (int) (d2 * height);
            } else {
                i2 = callbackRenderRequest.index;
                i = (int) (width * d3);
            }
        } else {
            i2 = renderRequest.index;
            i = (int) (i2 / height * width);
        }
        long currentTimeMillis = System.currentTimeMillis();
        Bitmap renderTile;
        if (renderRequest.highQuality) {
            renderTile = this.pdfEngine.renderPage(i, i2, partPageIndex, renderRequest.issue.getIssueId(), renderRequest.issue.getPublicationId());
        } else {
            renderTile = renderTile(renderRequest, partPageIndex);
        }
        // A zero width or height is left uncropped by cropBitmap.
        if (renderRequest instanceof CallbackRenderRequest && renderTile != null) {
            callbackRenderRequest = (CallbackRenderRequest) renderRequest;
            renderTile = cropBitmap(renderTile, callbackRenderRequest.scale, callbackRenderRequest.index);
        }
        Logger.debug("Effective rendering time for page " + renderRequest.pageIndex + ": " + (System.currentTimeMillis() - currentTimeMillis));
        // Only full-page renders go into the memory cache; tiles were already stored in the large
        // list by renderTile.
        if (!(renderRequest instanceof CallbackRenderRequest) && renderRequest.highQuality) {
            addMemoryBitmap(renderRequest.key, renderTile, renderRequest.pageIndex);
        }
        try {
            if (renderRequest.highQuality && (this.diskCacheEnabled || renderRequest instanceof CallbackRenderRequest)) {
                currentTimeMillis = System.currentTimeMillis();
                this.pageCache.putBitmapIntoCache(renderRequest.key, renderTile, renderRequest.issue);
                Log.d("ReaderApp", "PPPdfCache - " + renderRequest.key + " saved to disk (" + (System.currentTimeMillis() - currentTimeMillis) + "ms)");
            }
        } catch (Exception e) {
            Log.e("ReaderApp", "PPPdfCache.renderBitmap - " + renderRequest.key, e);
        }
        return renderTile;
    }

    /**
     * Frees everything and lowers the page budget by one, down to no fewer than 3 pages. The count
     * is saved so it carries over.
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
     * d converts view pixels into page units: a page 800 high rendered at 1600 gives d = 0.5. The
     * tile is clipped to the parent view's size, measured from the origin, so only the visible
     * area is rendered.
     */
    private Bitmap renderTile(RenderRequest renderRequest, int i) throws IOException {
        int i2 = renderRequest.scale;
        int i3 = renderRequest.index;
        double d = (double) this.pdfEngine.getPageBounds(i - 1).height() / i3;
        PagedView pagedView = (PagedView) renderRequest.getRenderer().getParent();
        int height2 = pagedView.getHeight();
        int width = pagedView.getWidth();
        PointF origin = renderRequest.getOrigin();
        // clip the tile to the visible area of the parent view
        float f = i2 - origin.x > width ? width + origin.x : i2;
        float f2 = i3 - origin.y > height2 ? height2 + origin.y : i3;
        float f3 = i2 - origin.x > width ? width : i2 - origin.x;
        float f4 = i3 - origin.y > height2 ? height2 : i3 - origin.y;
        RectF rectF = new RectF((float) (origin.x * d), (float) (origin.y * d), (float) (f * d), (float) (f2 * d));
        Bitmap renderTile = this.pdfEngine.renderRegion(f3, f4, rectF, i, renderRequest.issue.getIssueId(), renderRequest.issue.getPublicationId(), d);
        addLargeBitmap(renderRequest.key, renderTile);
        return renderTile;
    }

    /**
     * Matches on the zero-padded page segment, so it removes every large bitmap of that page,
     * tiles and full pages alike, and recycles them.
     */
    public void removeLargeBitmapsForPage(int i) {
        int i2 = 0;
        try {
            List arrayList = new ArrayList();
            int i3 = 0;
            while (i3 < this.largeBitmaps.size()) {
                NamedBitmap namedBitmap = this.largeBitmaps.get(i3);
                if (namedBitmap.getName().split("/")[3].compareTo(String.format("%03d", new Object[]{Integer.valueOf(i)})) == 0) {
                    arrayList.add(namedBitmap);
                }
                i3++;
            }
            while (i2 < arrayList.size()) {
                Bitmap b = ((NamedBitmap) arrayList.get(i2)).getBitmap();
                if (!(b == null || b.isRecycled())) {
                    b.recycle();
                }
                ((NamedBitmap) arrayList.get(i2)).getName();
                i2++;
            }
            this.largeBitmaps.removeAll(arrayList);
        } catch (Exception e) {
            Log.e("ReaderApp", "PPPdfCache.removeLargeBitmapsForPage - Exception " + e);
        }
    }

    /**
     * Keeps at most one large bitmap per page and four in total. The newest goes to the front, and
     * when four are held the oldest at the end is recycled.
     */
    private void addLargeBitmap(String str, Bitmap bitmap) {
        removeLargeBitmapsForPage(Integer.parseInt(str.split("/")[3]));
        if (this.largeBitmaps.size() >= 4) {
            NamedBitmap namedBitmap = this.largeBitmaps.remove(this.largeBitmaps.size() - 1);
            Bitmap b = namedBitmap.getBitmap();
            if (!b.isRecycled()) {
                b.recycle();
            }
            this.largeBitmaps.remove(namedBitmap);
        }
        this.largeBitmaps.add(0, new NamedBitmap(str, bitmap));
    }

    /**
     * How many bitmaps of j pixels fit in the budget. For example, a 10,368,000 budget with
     * 2,073,600-pixel bitmaps gives 5. j must not be 0.
     */
    public int computeBitmapCount(long j) {
        return (int) (this.maxCachedPixels / j);
    }

    /**
     * The list may change during the scan; an index that runs past the end is treated as a miss.
     */
    private NamedBitmap getLargeBitmap(String str) {
        if (this.largeBitmaps == null) {
            return null;
        }
        int i = 0;
        try {
            while (i < this.largeBitmaps.size()) {
                NamedBitmap namedBitmap = this.largeBitmaps.get(i);
                if (namedBitmap.getName().equals(str)) {
                    return namedBitmap;
                }
                i++;
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.debug("PPPdfCache.getLargeBitmapFromMemoryCache() - Exception: " + e);
        }
        return null;
    }

    private NamedBitmap findLargeBitmap(String str) {
        if (this.largeBitmaps == null) {
            return null;
        }
        try {
            String replace = str.replace("/0/0", "");
            int i = 0;
            while (i < this.largeBitmaps.size()) {
                if (this.largeBitmaps.get(i).getName().contains(replace)) {
                    return this.largeBitmaps.get(i);
                }
                i++;
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.debug("PPPdfCache.getLargeBitmapFromMemoryCache - Exception: " + e);
        }
        return null;
    }

    private Bitmap cropBitmap(Bitmap bitmap, int i, int i2) {
        return (i == 0 || i2 == 0) ? bitmap : Bitmap.createBitmap(bitmap, 0, 0, i, i2);
    }

    /**
     * A recycled entry is dropped and reported as a miss, so the page is rendered again.
     */
    private Bitmap getMemoryBitmap(String str) {
        int i = 0;
        while (i < this.memoryBitmaps.size()) {
            NamedBitmap namedBitmap = this.memoryBitmaps.get(i);
            if (namedBitmap.getName().equals(str)) {
                Bitmap b = namedBitmap.getBitmap();
                if (b == null || !b.isRecycled()) {
                    return b;
                }
                Log.d("ReaderApp", "PPPdfCache.getBitmapFromMemoryCache - " + str + " was recycled");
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
     * page i than every cached one, it is not cached at all.
     */
    private void addMemoryBitmap(String str, Bitmap bitmap, int i) {
        updateCacheSize();
        for (int i2 = 0; i2 < this.memoryBitmaps.size(); i2++) {
            if (this.memoryBitmaps.get(i2).getName().compareToIgnoreCase(str) == 0) {
                return;
            }
        }
        String[] split = str.split("/");
        String str2 = "";
        // The prefix "pub/issue/version/NNN/" identifies the page regardless of size or origin.
        for (int i3 = 0; i3 < 4; i3++) {
            str2 = str2 + split[i3] + "/";
        }
        int i4 = -1;
        for (int i5 = 0; i5 < this.memoryBitmaps.size(); i5++) {
            if (this.memoryBitmaps.get(i5).getName().contains(str2)) {
                i4 = i5;
            }
        }
        // Only the last match is removed, and it is not recycled here.
        if (i4 >= 0) {
            this.memoryBitmaps.remove(i4);
        }
        long j;
        do {
            j = 0;
            for (NamedBitmap namedBitmap : this.memoryBitmaps) {
                Bitmap b = namedBitmap.getBitmap();
                int width = b.getWidth();
                j = b.getHeight() * width + j;
            }
            // over budget: evict the bitmap of the page farthest from the current one
            if (j > this.maxCachedPixels) {
                int abs = Math.abs(Integer.valueOf(this.memoryBitmaps.get(0).getName().split("/")[3]).intValue() - i);
                int i6 = 0;
                for (int i7 = 1; i7 < this.memoryBitmaps.size(); i7++) {
                    int abs1 = Math.abs(Integer.valueOf(this.memoryBitmaps.get(i7).getName().split("/")[3]).intValue() - i);
                    // On an equal distance, the tie-break compares against entry 0's page, not
                    // against the candidate's.
                    if (abs1 > abs || abs1 == abs && Integer.valueOf(this.memoryBitmaps.get(0).getName().split("/")[3]).intValue() - i < 0) {
                        abs = abs1;
                        i6 = i7;
                    }
                }
                if (abs < Math.abs(Integer.valueOf(str.split("/")[3]).intValue() - i)) {
                    return;
                }
                Bitmap b2 = this.memoryBitmaps.remove(i6).getBitmap();
                if (!b2.isRecycled()) {
                    b2.recycle();
                }
            }
        } while (j > this.maxCachedPixels);
        this.memoryBitmaps.add(0, new NamedBitmap(str, bitmap));
    }

    /**
     * Synchronized with processRequest so no bitmap is recycled while a render is using the
     * caches. Every bitmap handed out before this call becomes unusable.
     */
    public synchronized void recycleBitmaps() {
        if (this.memoryBitmaps != null) {
            for (NamedBitmap namedBitmap : this.memoryBitmaps) {
                Bitmap b2 = namedBitmap.getBitmap();
                if (!b2.isRecycled()) {
                    b2.recycle();
                }
            }
            this.memoryBitmaps.clear();
        }
        if (this.largeBitmaps != null) {
            for (int i = 0; i < this.largeBitmaps.size(); i++) {
                Bitmap b3 = this.largeBitmaps.get(i).getBitmap();
                if (b3 != null && !b3.isRecycled()) {
                    b3.recycle();
                }
            }
            this.largeBitmaps.clear();
        }
        this.thumbnailCache.clear();
        System.gc();
    }

    public void onIssueChanged(PPIssue pPIssue) {
        if (pPIssue != null) {
            clearRequests();
        }
    }

    /**
     * Produces publication/issue/version/page/index/scale/x/y, with the page padded to three
     * digits. For example: pub/iss/1/007/1600/0/0/0. Other code splits on "/", so no part may
     * contain a slash.
     */
    public String buildPageKey(String str, String str2, String str3, int i, int i2, int i3, PointF pointF) {
        String str4 = "0/0";
        if (pointF != null) {
            str4 = pointF.x + "/" + pointF.y;
        }
        // The version is the issue's thumbnails url: it is encoded so that the page stays the key's fourth segment.
        return String.format("%s/%s/%s/%03d/%d/%d/%s", new Object[]{str, str2, Uri.encode(str3), Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3), str4});
    }

    public Bitmap getMemoryBitmapForPage(PPPage page) {
        Bitmap bitmap = null;
        int i = 0;
        // Any cached bitmap of the page matches, whatever its size; the first one found is
        // returned.
        String[] split = buildPageKey(page.getIssue().getPublicationId(), page.getIssue().getIssueId(), page.getIssue().getVersion(), page.getIndex(), 0, 0, null).split("/");
        String str = "";
        for (int i2 = 0; i2 < 4; i2++) {
            String str2 = split[i2];
            str = str + str2 + "/";
        }
        while (i < this.memoryBitmaps.size()) {
            NamedBitmap namedBitmap = this.memoryBitmaps.get(i);
            if (namedBitmap.getName().contains(str)) {
                bitmap = namedBitmap.getBitmap();
                break;
            }
            i++;
        }
        return bitmap;
    }

    public boolean isPageDownloaded(PPPage page) {
        PPIssue issue = page.getIssue();
        return getPartFile(issue, issue.getSectionForPage(page.getIndex()).getTitle()).exists();
    }

    public File getPartFile(String str) {
        return getPartFile(this.currentIssue, str);
    }

    /**
     * The file name is URL-encoded so the part name can be used safely as a single path segment.
     */
    public File getPartFile(PPIssue pPIssue, String str) {
        String issueFilesDir = this.pageCache.getIssueFilesDir(pPIssue);
        return new File(issueFilesDir, StringUtilities.urlEncode(str));
    }

    /**
     * Synchronized with processRequest because both use the one shared engine.
     */
    public synchronized Bitmap renderRegion(String str, Rect rect, boolean z) throws OutOfMemoryError {
        PathWithIndex pathWithIndex = new PathWithIndex(str);
        return this.pdfEngine.renderStream(pathWithIndex.getPath(), rect, z, pathWithIndex.openStream(this.pageCache), pathWithIndex.getIndex());
    }

    public synchronized Bitmap renderRegionWithLayout(String str, ImageSize imageSize, Rect rect, boolean z) {
        PathWithIndex pathWithIndex = new PathWithIndex(str);
        return this.pdfEngine.renderStreamCropped(pathWithIndex.getPath(), imageSize.getSize(), rect, z, pathWithIndex.openStream(this.pageCache), pathWithIndex.getIndex());
    }

    /**
     * The callback runs on the new thread, not the main thread, and receives a null stream if
     * opening fails.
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

    public IssueDownloader getDocumentHandle(Context context) {
        this.downloader = getDownloader();
        this.downloader.initFileManager(context);
        return this.downloader;
    }

    private IssueDownloader getDownloader() {
        if (this.downloader == null) {
            this.downloader = new IssueDownloader(this.pageCache, this);
        }
        return this.downloader;
    }

    /**
     * The file info is deleted after the part is copied into place.
     */
    void savePdfPart(FileHelper fileHelper, File file, File file2, String str) throws IOException {
        File part = new File(file2, StringUtilities.urlEncode(str));
        File written = new File(file2, part.getName() + ".tmp");
        fileHelper.copyFileToPath(file.getAbsolutePath(), written);
        // The renderer opens a part as soon as it exists, so it takes its name only once whole.
        written.renameTo(part);
        File fileInfoFile = this.pageCache.getFileInfoFile(str);
        if (fileInfoFile != null && fileInfoFile.exists()) {
            fileInfoFile.delete();
        }
        Logger.debug("PPIssueDownloader.processPdfPartRequest - part saved in " + file2.getAbsolutePath());
    }

    public void setIssue(PPIssue pPIssue) {
        this.currentIssue = pPIssue;
    }

    /**
     * The worker is not stopped; it just finds the stack empty and waits.
     */
    public void clearRequests() {
        this.requests.clear();
    }

    public void releaseDocument() {
        this.downloader = null;
    }

    int getRequestCount() {
        return this.requests.size();
    }

    public void clear() {
        recycleBitmaps();
    }
}
