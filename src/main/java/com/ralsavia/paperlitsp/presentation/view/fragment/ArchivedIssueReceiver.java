/*
 * Marks the fragment's issue as archived when the broadcast names the issue the fragment shows and
 * is not flagged as a preview.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralsavia.reader.model.issue.IssueAccessState;

public class ArchivedIssueReceiver extends BroadcastReceiver {

    private final IssueDetailsFragment fragment;

    public ArchivedIssueReceiver(IssueDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (
            fragment != null &&
            isSameIssue(extras) &&
            !extras.getBoolean("issuePreview", false)
            ) {
            fragment.setIssueState(IssueAccessState.ARCHIVED);
        }
    }

    private boolean isSameIssue(Bundle bundle) {
        // The id is read as an int and turned into a string for showsIssue. A missing key reads as
        // 0, so it is compared as "0".
        return fragment.showsIssue(String.valueOf(bundle.getInt("uniqueId")), bundle.getString("pubblicationId"));
    }
}
