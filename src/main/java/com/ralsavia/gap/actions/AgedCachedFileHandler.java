/*
 * Answers a web-page request for a cached copy of a named resource that is no older than a given
 * number of hours. The reply is the file's absolute path. `run` reads the name and an optional
 * hour limit, and `getAgedCachedFile` converts the hours to seconds. It then waits for the
 * asynchronous `PageCache` callback, which replies through `results` with either the path or an
 * error message.
 */
package com.ralsavia.gap.actions;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.logging.DebugChecks;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches a cached file within the given age limit and returns its absolute path
 * (with a trailing slash for directories).
 */
public class AgedCachedFileHandler implements com.ralsavia.reader.webview.JsCommand {

    @Override
    public void run(Context context, JSONArray args, JsonResultListener results) {

        try {
            // With only one argument the limit stays 0 hours, which is passed on to the cache as 0
            // seconds.
            int hoursLimit = 0;
            if (args.length() > 1) {
                try {
                    // The age is read before the name, but a bad age never fails the command. It
                    // is flagged through `DebugChecks` and replaced by the largest int, so any
                    // cached age is accepted.
                    hoursLimit = Integer.parseInt(args.getString(1));
                } catch (NumberFormatException nfe) {
                    DebugChecks.assertTrueWithMessage(false, "Wrong aging parameter in configuration");
                    ThrowableExtension.printStackTrace(nfe);
                    hoursLimit = Integer.MAX_VALUE;
                }
            }
            // A missing name throws `JSONException` and the page gets "Wrong Parameters".
            String publicationName = args.getString(0);
            getAgedCachedFile(publicationName, hoursLimit, results);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            results.onStringError("Wrong Parameters");
        } catch (NumberFormatException e) {
            ThrowableExtension.printStackTrace(e);
            results.onStringError("Wrong Parameters");
        }
    }

    protected void getAgedCachedFile(String publicationName, int hoursLimit, final JsonResultListener results) {
        // Parameters are substituted into the name before the cache lookup, so the cache sees the
        // expanded name.
        publicationName = RalsaviaUtilities.replaceParameters(publicationName);
        // The cache takes the age limit in seconds.
        int maxAgeSeconds = (int) Math.min(Integer.MAX_VALUE, hoursLimit * 3600L);
        PageCache.getInstance().getCachedUrlAsyncWithAge(publicationName, maxAgeSeconds, new CacheCallback() {
            @Override
            public void onFile(String fileId, File fileUrl) {

            	String fileName = fileUrl.getAbsolutePath();
                // Directories get a trailing slash so the page can append file names directly, for
                // example "/data/issue" becomes "/data/issue/". A path that already ends in "/" is
                // left as it is.
                if (fileUrl.isDirectory() && !fileName.endsWith("/")) {
                	fileName += "/";
                }
                results.onStringResult(fileName);
            }

            @Override
            public void onFileError(String fileId, Exception e) {
                // A null exception is passed on as a null error message rather than causing a
                // failure.
                String errorMsg = e != null ? e.getMessage() : null;
                results.onStringError(errorMsg);
            }
        });
    }
}
