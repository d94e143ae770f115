/*
 * Runnable that loads one page bitmap off the main thread and hands it back on the main thread.
 * The constructor copies the owner's loader, zoomed size, source, type, vector flag and zoom, so
 * later changes to the view do not affect a task already created. run picks a region load when
 * zoomed in and a sampled load otherwise. It checks the cancel flag before loading, after loading
 * and again on the main thread, so a cancelled task delivers nothing.
 */
package com.ralsavia.folioreader.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.PageBitmapLoader;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.support.ImageSize;

class RenderTask implements Runnable {

    private Rect portion;
    private RenderCallback callback;

    private Bitmap result;

    // result context 
    private PageBitmapLoader retriever;
    private int width;
    private int height;
    private String assetSource;
    private Folio.ContentType type;
    private boolean vector;
    private float zoom;
    private boolean cancelled;
    private long startTime;

    RenderTask(PageImageView owner, Rect portion, RenderCallback onRendered) {
        this.portion = portion;
        callback = onRendered;

        retriever = owner.getImageRetriever();
        width = owner.getZoomedWidth();
        height = owner.getZoomedHeight();
        assetSource = owner.getAssetSource();
        type = owner.getmType();
        vector = owner.isVector();
        zoom = owner.getZoomLevel();
        cancelled = false;
    } // ctor RenderTask


    @Override
    public void run() {
        if (!isCancelled()) {
            startTime = System.currentTimeMillis();
            ImageSize scaled = new ImageSize(width, height);
            if (zoom > 1) {
                // With no portion, the whole zoomed page is loaded. A 450x600 page at zoom 2 gives
                // Rect(0,0,900,1200).
                if (this.portion == null) {
                    this.portion = new Rect(0, 0, scaled.getWidth(), scaled.getHeight());
                } // if
                // A copy is passed, so the task's own portion field is not shared with the loader.
                Rect current = new Rect(this.portion.left, this.portion.top, this.portion.right, this.portion.bottom);
                result = retriever.loadRegion(assetSource, type, scaled, current, vector);
            } else {
                int inSampleSize = 2;
                result = retriever.loadSampled(assetSource, type, scaled, vector, 1, inSampleSize);
            } // if
            if (!isCancelled()) {
                PPApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCancelled()) {
                            deliver(result);
                        } // if
                    }
                });
            } // if
        } // if
    } // run

    public void cancel() {
        // cancel runs on the main thread while run reads the flag on the executor thread, so both
        // sides lock on the task.
        synchronized(this) {
            cancelled = true;
        }
    }

    public boolean isCancelled() {
        synchronized(this) {
            return cancelled;
        }
    }

    private void deliver(Bitmap result) {
        if (callback != null) {
            callback.onRendered(result);
        } // if
    } // deliver

    interface RenderCallback {
        void onRendered(Bitmap bitmap);
    }

}
