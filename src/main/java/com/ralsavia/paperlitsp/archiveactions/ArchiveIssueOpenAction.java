/*
 * Click handler that opens its issue through the presenter for item, long, check and info clicks
 * alike, while the download button instead asks the presenter to show the issue's table of
 * contents.
 */
package com.ralsavia.paperlitsp.archiveactions;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.presenters.IssueActions;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

public class ArchiveIssueOpenAction extends ArchiveIssueAction {

    public ArchiveIssueOpenAction(FragmentActivity activity, IssueModel issue, ReaderCallbacks reader, IssueActions presenter) {
        super(activity, issue, reader, presenter);
    }

    @Override
    public void onItemClick(View v) {
        openIssue();
    }

    @Override
    public void onItemLongClick(View v) {
        openIssue();
    }

    @Override
    public void onCheckClick(View v) {
        openIssue();
    }

    @Override
    public void onDownloadClick(View v) {
        presenter.showTableOfContents(activity, issue);
    }

    @Override
    public void onInfoClick(View v) {
        openIssue();
    }

    /**
     * Every open-type click lands here, so changing how this action opens an issue only needs this
     * one call changed.
     */
    private void openIssue() {
        presenter.openIssue(activity, issue);
    }
}
