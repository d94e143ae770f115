/*
 * Answers a page request for a file from the issue cache by passing two string arguments to
 * `PageCache.loadIssueAsync`. The file's absolute path is returned through `results` when the
 * cache reports it, with no directory suffix added. A cache error is passed on as the exception's
 * message.
 */
package com.ralsavia.gap.actions;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches a cached file and returns its absolute path.
 */
public class CachedFileHandler implements com.ralsavia.reader.webview.JsCommand {

    @Override
    public void run(Context context, JSONArray args, JsonResultListener results) {
        try {
            // Both arguments are required. A missing one throws `JSONException` before any cache
            // request is made.
            String issueId = args.getString(0);
            String fileId = args.getString(1);
            fetchCachedFile(issueId, fileId, results);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    private void fetchCachedFile(String fileId, String section, final JsonResultListener results) {
        PageCache.getInstance().loadIssueAsync(fileId, section, new CacheCallback() {
            @Override
            public void onFile(String name, File fileUrl) {
                // The path is returned whether the entry is a file or a directory.
                String fileName = fileUrl.getAbsolutePath();
                results.onStringResult(fileName);
            }

            @Override
            public void onFileError(String fileId, Exception e) {
                // A null exception becomes a null error message.
                String errorMsg = e != null ? e.getMessage() : null;
                results.onStringError(errorMsg);
            }
        });
    }
}
