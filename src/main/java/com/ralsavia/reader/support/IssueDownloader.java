/*
 * These helpers work on the shared PageCache singleton, which owns the cached and unpacked files;
 * they only ask it for files or paths. The status methods read the cached configuration text,
 * parse it and let PPConfiguration compare it with the loaded configuration, turning a missing or
 * unparsable copy into NONE. downloadIssueAsync runs the whole download on a new thread and moves
 * the result into the issue's folder when the cache put it elsewhere. It then reports through one
 * main-thread Handler, so onSuccess and onError always run on the UI thread.
 */
package com.ralsavia.reader.support;

import android.os.Handler;
import android.os.Looper;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.issue.PPIssue;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers around downloaded content: where an earlier download of a URL was unpacked, how a
 * cached copy of the configuration differs from the loaded one, and the download of an issue's
 * HTML archive into the issue's files folder.
 */
public final class IssueDownloader {

    /**
     * Built from the main looper in the class initializer, so it posts to the UI thread whichever
     * thread loads the class first.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private IssueDownloader() {
    }

    /**
     * The folder that the page cache unpacks the archive at url into; it may not exist.
     */
    public static String getStoragePath(String url) {
        PageCache cache = PageCache.getInstance();
        // The path is returned whether or not the folder exists, so callers must check for it
        // before using it.
        return cache.getUnzippedFile(url, cache.getCacheHeaders(url)).getAbsolutePath();
    }

    /**
     * How the cached copy of the configuration at config's URL differs from the loaded one.
     */
    public static PPConfiguration.ChangeLevel getIssueStatus(PPConfiguration config) {
        // A throwaway list is passed, so the names of changed panels are discarded; call
        // readIssueStatus to keep them.
        return readIssueStatus(config, new ArrayList<String>());
    }

    /**
     * As getIssueStatus; on a STRUCTURE change the names of the changed panels are added to
     * changedPaths. No cached copy, or one that does not parse, counts as no change.
     */
    public static PPConfiguration.ChangeLevel readIssueStatus(PPConfiguration config, List<String> changedPaths) {
        String url = config.getPlistUrl();
        // With no configuration URL there is no cached copy to compare against.
        if (url == null) {
            return PPConfiguration.ChangeLevel.NONE;
        }
        File cached = PageCache.getInstance().getCachedFile(url);
        // isFile is false both for a missing path and for a folder.
        if (!cached.isFile()) {
            return PPConfiguration.ChangeLevel.NONE;
        }
        try {
            JSONObject json = new JSONObject(RalsaviaUtilities.readFileUtf8(cached.getAbsolutePath()));
            // Parsing is the only failure handled here; the change level itself is whatever
            // compareConfiguration returns.
            return config.compareConfiguration(json, changedPaths);
        } catch (JSONException e) {
            // A corrupt or partly written cache file counts as no change rather than as an error.
            return PPConfiguration.ChangeLevel.NONE;
        }
    }

    /**
     * Downloads and unpacks the archive at url on a worker thread, moves it into the issue's files
     * folder and then calls onSuccess(url), or onError, on the main thread. Progress goes to the
     * callback as it arrives.
     */
    public static void downloadIssueAsync(final String url, final CacheCallback callback, final PPIssue issue) {
        // Each call starts its own thread, so several downloads can run at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PageCache cache = PageCache.getInstance();
                    // A null result marks a failed download. It is turned into an IOException so
                    // that the single catch below reports it.
                    File unpacked = cache.getCachedFileWithCallback(url, Integer.MAX_VALUE, true, callback, true, true);
                    if (unpacked == null) {
                        throw new IOException("Error downloading " + url);
                    }
                    // The issue's folder, as the cache names it.
                    File target = new File(cache.getIssueFilesDir(issue));
                    // When the cache already unpacked into the issue's folder, there is nothing to
                    // move.
                    if (!unpacked.getAbsolutePath().equals(target.getAbsolutePath())) {
                        new FileHelper(PPApplication.getInstance().getApplicationContext()).moveRecursively(unpacked, target);
                    }
                    // onSuccess is posted only after the move, so the files are in place when it
                    // runs.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(url);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }, "IssueDownloader").start();
    }
}
