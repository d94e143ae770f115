/*
 * Wraps another CacheCallback while an issue's HTML archive downloads. Progress is forwarded when
 * a wrapped callback exists. On success, the issue's index URL is pointed at index.html inside the
 * issue's cached files directory, and the issue is then reported ready; errors go to onFailure.
 */
package com.ralsavia.reader.model.issue;

import android.net.Uri;
import android.util.Log;

import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;

import java.io.File;

class HtmlIssueCallback extends CacheCallback {

    private final CacheCallback callback;
    private final PPIssue issue;

    public HtmlIssueCallback(CacheCallback callback, PPIssue issue) {
        this.callback = callback;
        this.issue = issue;
    }

    @Override
    public void onProgress(int progress, int max) {
        if (callback != null) {
            callback.onProgress(progress, max);
        }
    }

    @Override
    public void onSuccess(String resourceUrl) {
        Log.d("Reader", "HtmlIssueCacheCallbacks.onCreate - updated " + resourceUrl);

        String path = PageCache.getInstance().getIssueFilesDir(issue);
        issue.setIndexUrl(Uri.fromFile(new File(path + "/index.html")).toString());
        callback.onIssueReady(issue);
    }

    @Override
    public void onError(Exception e) {
        callback.onFailure(e);
    }
}
