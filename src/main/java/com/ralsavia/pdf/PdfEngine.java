/*
 * Defines the contract every engine implements and decides which implementation callers get: both
 * factory methods build a PlugPdfEngine. An engine holds one document at a time, so every caller
 * of getInstance shares that document, and loading another one through setPdfDocSync changes it
 * for all of them. A caller that needs its own document uses create.
 */
package com.ralsavia.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import java.io.InputStream;

/**
 * Base of the PDF rendering engines: holds one document at a time, renders its pages, extracts
 * text and searches a part stream. {@link #create} makes a new engine, {@link #getInstance} hands
 * out the one shared by the page cache and the search panel.
 */
public abstract class PdfEngine {

    /**
     * Created lazily by getInstance and never reset in this class, so once made it lasts for the
     * rest of the process.
     */
    private static PdfEngine instance;

    /** Makes a new engine, not shared with other callers. */
    public static PdfEngine create(Context context) {
        return new PlugPdfEngine(context);
    }

    /** The shared engine, made on first use. */
    public static synchronized PdfEngine getInstance(Context context) {
        // The method is synchronized, so two threads calling at once cannot both see null and
        // build two engines. The context is used only on the first call; later calls get the
        // existing engine and their context is ignored.
        if (instance == null) {
            instance = create(context);
        }
        return instance;
    }

    public abstract boolean isOpen();

    public abstract boolean isClosed();

    public abstract void closeDocument();

    public abstract void unlock();

    public abstract boolean isDocumentSet(String documentUrl);

    public abstract boolean setPdfDocSync(InputStream inputStream, String documentUrl, boolean lockAfterLoad);

    /** The number of pages of the open document, or -1 when none is open. */
    public abstract int getPageCount();

    public abstract RectF getPageBounds(int pageIndex);

    public abstract Bitmap renderPage(int w, int h, int pageNumber, String assetCode, String filePath);

    public abstract Bitmap renderRegion(float width, float height, RectF r, int pageNumber, String assetCode, String filePath, double factor);

    public abstract Bitmap renderStreamCropped(String assetCode, Rect renderRect, Rect cropRegion, boolean transparentBackground, InputStream inputStream, int pageIdx);

    public abstract Bitmap renderStream(String assetCode, Rect renderRect, boolean transparentBackground, InputStream inputStream, int pageIdx);

    public abstract void extractTextRects(int pageIndex, RectF pageRect, boolean includeSecondaryMargin, ExtractionCallback bodyExtractor);

    public abstract void extractText(int pageIndex, RectF pageRect, boolean includeSecondaryMargin, Handler handler, ExtractionCallback bodyExtractor);

    public abstract void search(Handler handler, Long requestId, InputStream stream, String query, SearchListener listener);
}
