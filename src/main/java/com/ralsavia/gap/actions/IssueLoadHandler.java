/*
 * Removes an issue through the issue model and sends the page an empty reply when the model's
 * listener fires. `run` reads the issue id and then the publication name. `loadIssue` passes them
 * to `removeIssueAndNotify` in the opposite order, publication first. The reply waits for that
 * callback, so it is only sent if the model calls `onIssueSelected`.
 */
package com.ralsavia.gap.actions;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.support.IssueListener;
import com.ralsavia.reader.support.JsonResultListener;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Deletes an archived issue and its cached pages (the "deleteArchivedIssue" command).
 */
public class IssueLoadHandler implements com.ralsavia.reader.webview.JsCommand {

    @Override
    public void run(Context context, JSONArray args, JsonResultListener results) {
        try {
            String issueId = args.getString(0);
            // Both arguments must be present. If either is missing, the `JSONException` is only
            // logged and the model is not called.
            String publicationUniqueName = args.getString(1);
            loadIssue(issueId, publicationUniqueName, results);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void loadIssue(final String issueId, final String publicationUniqueName, final JsonResultListener results) {
        PPApplication.getInstance().getIssueModel().removeIssueAndNotify(publicationUniqueName, issueId, false, new IssueListener() {
            @Override
            public void onIssueSelected(PPIssue currentIssue) {
                // Replies with an empty string once the issue is deleted; no issue data is sent
                // back.
                results.onStringResult("");
            }
        }, true);
    }
}
