/*
 * A ListView whose adapter is rebuilt by each load: load opens the file in the PdfEngine and fixes
 * the page count, and getView renders each row's page through renderPage at the list's current
 * width. The engine is created with the view and holds the open document, which is closed when the
 * view leaves the window.
 */
package com.ralsavia.simplepdfrendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralsavia.pdf.PdfEngine;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Shows every page of a local PDF file in a vertical list, each page rendered by a PdfEngine at
 * the width of the view.
 */
public class PdfView extends ListView {

    /**
     * One engine per view, shared by load, every getView call and onDetachedFromWindow.
     */
    private final PdfEngine engine;

    public PdfView(Context context) {
        super(context);
        engine = PdfEngine.create(context);
    }

    /**
     * Opens the PDF file at path and shows its pages; a file that cannot be read shows no pages.
     * The engine opens documents without a password, so password is not used.
     */
    public void load(String path, String password) {
        boolean loaded = false;
        try {
            // Only IOException is caught, for example a missing file reported by FileInputStream;
            // a false return also leaves the page count at 0.
            loaded = engine.setPdfDocSync(new FileInputStream(path), path, false);
        } catch (IOException e) {
            Log.w("Reader.PdfRendering", "PdfView.load - cannot read " + path, e);
        }
        // Captured as a final local, so the adapter's count stays fixed for this load whatever the
        // engine does later.
        final int pageCount = loaded ? engine.getPageCount() : 0;
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled ImageView when the list offers one; setAdjustViewBounds lets
                // the row take the bitmap's height.
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                image.setAdjustViewBounds(true);
                // Renders on the calling thread every time a row is bound. A parent width of 0, as
                // before layout, gives a null bitmap and an empty row.
                image.setImageBitmap(renderPage(position, parent.getWidth()));
                return image;
            }
        });
    }

    /** Renders the 0-based page at the given width, keeping the page's aspect. */
    Bitmap renderPage(int pageIndex, int width) {
        RectF bounds = engine.getPageBounds(pageIndex);
        if (width <= 0 || bounds.width() <= 0) {
            return null;
        }
        // The height keeps the page's aspect and is truncated: a 612 by 792 page at width 1080
        // gives 1080 * 792 / 612 = 1397.6, so 1397.
        int height = (int) (width * bounds.height() / bounds.width());
        // renderPage takes the page number 1-based.
        return engine.renderPage(width, height, pageIndex + 1, null, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ties the document's lifetime to the window: the document is closed when the view is
        // detached.
        engine.closeDocument();
    }
}
