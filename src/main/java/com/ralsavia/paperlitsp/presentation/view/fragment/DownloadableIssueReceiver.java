package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsavia.reader.model.issue.IssueAccessState;

/**
 * Marks the fragment's issue as downloadable when a broadcast names the same issue and
 * publication.
 */
public class DownloadableIssueReceiver extends BroadcastReceiver {

    private final IssueDetailsFragment fragment;

    public DownloadableIssueReceiver(IssueDetailsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Assumes the intent has extras. isSameIssue reads from the bundle without a null check.
     */
    @Override public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (isSameIssue(extras)) {
            fragment.setIssueState(IssueAccessState.DOWNLOADABLE);
        }
    }

    /**
     * The publication id is read under the key "pubblicationId" and compared with the fragment's
     * issue tag. TextUtils.equals treats two nulls as equal.
     */
    private boolean isSameIssue(Bundle bundle) {
        String issueId = bundle.getString("issueId");
        String publicationId = bundle.getString("pubblicationId");

        String fragmentIssueId = fragment.getIssueId();
        String fragmentPublicationId = fragment.getIssueTag();

        return
            TextUtils.equals(issueId, fragmentIssueId) &&
            TextUtils.equals(publicationId, fragmentPublicationId);
    }
}
