/*
 * Asks the page cache for a rendered page of an issue at a given width, height and resolution. It
 * replies with the name the cache reports for it. `run` needs five arguments: two string ids and
 * three integers sent as strings. `fetchCachedPageUrl` wraps the reply in a `CacheCallback` and
 * hands it to `PageCache.getPageBitmapAsync`, which reports back asynchronously.
 */
package com.ralsavia.gap.actions;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.logging.DebugChecks;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Requests a cached page and returns the name reported by the cache.
 */
public class CachedPageUrlHandler implements com.ralsavia.reader.webview.JsCommand {

    @Override
    public void run(Context context, JSONArray args, JsonResultListener results) {
        try {
            String issueId = args.getString(0);
            String fileId = args.getString(1);
            // Always empty here, and passed on as the cache call's `sizeType` argument.
            String secondaryPageRef = "";
            // Each number must parse as a decimal int, for example "1024". A value like "1024px"
            // throws `NumberFormatException` and none of the later arguments are read.
            int width = Integer.parseInt(args.getString(2));
            int height = Integer.parseInt(args.getString(3));
            int resolution = Integer.parseInt(args.getString(4));
            fetchCachedPageUrl(issueId, fileId, secondaryPageRef, width, height, resolution, results);
        } catch (JSONException e) {
            results.onStringError("Json Error");
            ThrowableExtension.printStackTrace(e);
        } catch (NumberFormatException e) {
            ThrowableExtension.printStackTrace(e);
            results.onStringError("Wrong parameters");
            // After the page has been sent its error, the bad parameters are also flagged as a
            // debug check failure.
            DebugChecks.assertTrueWithMessage(false, "Wrong int parameters requesting a cached page url");
        }
    }

    private void fetchCachedPageUrl(String issueId, String fileId, String sizeType, int width, int height, int resolution, final JsonResultListener results) {
        CacheCallback callback = new CacheCallback() {
            @Override
            public void onFile(String name, File fileUrl) {
                // Replies with the cache's reported name, not with the file path that `fileUrl`
                // holds.
                results.onStringResult(name);
            }

            @Override
            public void onFileError(String fileId, Exception e) {
                String errorMsg = e != null ? e.getMessage() : null;
                results.onStringError(errorMsg);
            }
        };
        // The trailing null is passed to the cache as given, for its final parameter.
        PageCache.getInstance().getPageBitmapAsync(issueId, fileId, sizeType, width, height, resolution, callback, null);
    }
}
