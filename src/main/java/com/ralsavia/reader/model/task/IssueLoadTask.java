/*
 * Loads one issue's record from a LocalIssuesArchive on a background thread and turns it into a
 * PPIssue. It also deletes the issue's cached feed file and its file and cache directories. The
 * result goes to the IssueListener on the main thread; it is null when the record is missing or
 * cannot be parsed. The constructor passes the task to Dispatcher.dispatch as its last step, after
 * all fields are set.
 */
package com.ralsavia.reader.model.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.issue.IssueBuilder;
import com.ralsavia.reader.model.issue.IssueUpdater;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.remotearchive.LocalIssuesArchive;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.support.FileHelper;
import com.ralsavia.reader.support.IssueListener;
import com.ralsavia.reader.download.cache.PageCache;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public class IssueLoadTask extends AsyncTask<Void, Void, PPIssue> {
    private final IssueListener callback;
    private final LocalIssuesArchive repository;
    private final String issueId;
    private final String publicationId;

    IssueBuilder issueTarget;

    public IssueLoadTask(LocalIssuesArchive repository, String publicationId, String issueId, IssueListener callback) {
        this.repository = repository;
        this.publicationId = publicationId;
        this.issueId = issueId;
        this.callback = callback;
        Dispatcher.dispatch(this);
    }

    /**
     * A missing record returns null. A JSONException from parsing is swallowed, so the listener
     * also receives null in that case.
     */
    protected PPIssue loadIssue(Void... voids) {
        PPIssue issue = null;
        try {
            Issue jsonIssue = this.repository.getIssue(this.publicationId, this.issueId);
            if (jsonIssue == null) {
                return null;
            }
            issue = parseIssue(jsonIssue);
        } catch (JSONException ignored) {
        }
        return issue;
    }

    protected void deliverResult(PPIssue issue) {
        // AsyncTask calls onPostExecute on the main thread, so the listener is notified there.
        super.onPostExecute(issue);
        notifyListener(issue);
    }

    @Override
    protected PPIssue doInBackground(Void... params) {
        return loadIssue(params);
    }

    @Override
    protected void onPostExecute(PPIssue issue) {
        deliverResult(issue);
    }

    private PPIssue parseIssue(Issue jsonIssue) throws JSONException {
        PPIssue issue = new PPIssue(this.publicationId, this.issueId);
        // Without a repository context, the bare PPIssue with only its two ids is returned, and no
        // files are touched.
        if (this.repository != null && this.repository.getContext() != null) {
            issue = new IssueUpdater().applyDetails(issue, jsonIssue);
            saveIssueFiles(issue);
        }
        return issue;
    }

    /**
     * Only deletes. It removes the cached feed file first, then the issue's files directory and
     * cache directory, each followed by its parent if that parent is left empty.
     */
    private void saveIssueFiles(PPIssue issue) {
        FileHelper fileHelper = new FileHelper(this.repository.getContext());
        PageCache pageCache = PageCache.getInstance();
        deleteCachedFile(issue, pageCache);

        String filesDir = pageCache.getIssueFilesDir(issue);
        fileHelper.deleteRecursively(filesDir);
        fileHelper.deleteEmptyParent(filesDir);
        String issueCacheDir = pageCache.getIssueCacheDir(issue);

        fileHelper.deleteRecursively(issueCacheDir);
        fileHelper.deleteEmptyParent(issueCacheDir);
    }

    private void deleteCachedFile(PPIssue issue, PageCache pageCache) {
        try {
            String feedsUrl = PPConfiguration.getInstance().getFeedsUrl(issue.getPublicationId(), issue.getIssueId(), false);
            // An empty feed URL means no cached file is looked up. An IOException from the lookup
            // is printed, and loading goes on.
            if (!TextUtils.isEmpty(feedsUrl)) {
                File file = pageCache.getCachedFileSync(feedsUrl, false);
                file.delete();
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void notifyListener(PPIssue issue) {
        // The callback may be null, and then the result is dropped.
        if (this.callback != null) {
            this.callback.onIssueSelected(issue);
        }
    }
}
