/*
 * Switches the fragment's issue back to downloadable when a broadcast's list of deleted archived
 * issues contains the issue the fragment shows.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.model.issue.PPIssue;

import java.util.ArrayList;
import java.util.List;

public class DownloadableIssueReceiver extends BroadcastReceiver {

    private final IssueDetailsFragment fragment;

    public DownloadableIssueReceiver(IssueDetailsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Assumes the intent has extras: the archive sends the deleted PPIssues as a list.
     */
    @Override public void onReceive(Context context, Intent intent) {
        ArrayList<PPIssue> deleted = intent.getExtras().getParcelableArrayList("com.ralsavia.archive.ISSUE_ARCHIVED_DELETED_LIST");
        // A broadcast without the list, or a list without a match, leaves the fragment's state
        // unchanged.
        if (deleted != null && isSameIssue(deleted)) {
            fragment.setIssueState(IssueAccessState.DOWNLOADABLE);
        }
    }

    /**
     * Stops at the first match. Each issue number is turned into a string for the comparison, and
     * an empty list returns false.
     */
    private boolean isSameIssue(List<PPIssue> deleted) {
        for (PPIssue issue : deleted) {
            if (fragment.showsIssue(String.valueOf(issue.getIssueNumber()), issue.getPublicationId())) {
                return true;
            }
        }
        return false;
    }
}
