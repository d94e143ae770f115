/*
 * The class is abstract only so that it must be subclassed. Every method has an empty default, so
 * an empty anonymous subclass, like the one BitmapLoadAdapter builds, ignores all results.
 */
package com.ralsavia.reader.download.cache;

import android.graphics.Bitmap;

import com.ralsavia.reader.model.issue.PPIssue;

import java.io.File;

/**
 * Receives the results of the cache and of issue loading. Every callback does nothing here; a
 * subclass overrides the ones it waits for.
 */
public abstract class CacheCallback {

    /** A file is in the cache. */
    public void onFile(String url, File file) {
    }

    /**
     * BitmapLoadAdapter forwards this to its target's onBitmapError.
     */
    public void onFileError(String url, Exception e) {
    }

    /** Download progress: so much of max is done. */
    public void onProgress(int progress, int max) {
    }

    /**
     * BitmapLoadAdapter calls this with the bitmap decoded from the cached file.
     */
    public void onBitmap(String url, Bitmap bitmap) {
    }

    public void onBitmapError(String url, Exception e) {
    }

    /** A resource (a part, a gallery) is ready at the given path or url. */
    public void onSuccess(String path) {
    }

    public void onError(Exception e) {
    }

    /** The issue's feed is parsed; its content is fetched next. */
    public void onIssueParsed(PPIssue issue) {
    }

    /** An issue is loaded. */
    public void onIssueReady(PPIssue issue) {
    }

    public void onFailure(Exception e) {
    }
}
