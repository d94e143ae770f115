/*
 * Hands a list of issues to LocalIssuesArchive.sendDownloadBroadcast on a background thread, then
 * calls the VoidCallback on the main thread. A null repository skips the broadcast, but the
 * callback still runs, so the listener must not be null.
 */
package com.ralsavia.reader.model.task;

import android.os.AsyncTask;

import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.model.remotearchive.LocalIssuesArchive;
import com.ralsavia.reader.support.VoidCallback;

import java.util.ArrayList;

public class IssueSaveTask extends AsyncTask<Void, Void, Void> {
    private final ArrayList<Issue> issues;
    private final LocalIssuesArchive repository;
    private final VoidCallback listener;

    public IssueSaveTask(LocalIssuesArchive repository, ArrayList<Issue> issues, VoidCallback listener) {
        this.repository = repository;
        this.listener = listener;
        this.issues = issues;
    }

    protected Void saveIssues(Void... voids) {
        if (this.repository != null) {
            this.repository.sendDownloadBroadcast(this.issues);
        }
        return null;
    }

    protected void finishTask(Void result) {
        super.onPostExecute(result);
        // AsyncTask calls onPostExecute on the main thread, so onUpdate runs there.
        this.listener.onUpdate();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return saveIssues(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishTask(result);
    }
}
