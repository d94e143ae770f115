/*
 * Maps archive item events for the download layout: check clicks and long presses both open the
 * issue through performAction, a download click shows the table of contents, and plain item and
 * info clicks do nothing.
 */
package com.ralsavia.paperlitsp.issue.actions.download;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralsavia.paperlitsp.archiveactions.ArchiveIssueAction;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.presenters.IssueActions;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

/**
 * Actions available in the download layout.
 *
 */
public class DownloadIssueActions extends ArchiveIssueAction {

    public DownloadIssueActions(final FragmentActivity activity, final IssueModel model,
                                final ReaderCallbacks callbacks,
                                IssueActions presenter) {
        super(activity, model, callbacks,
                presenter);
    }

    @Override
    public void onItemClick(final View iconView) {
    }

    @Override
    public void onCheckClick(final View iconView) {
        performAction();
    }

    @Override
    public void onItemLongClick(final View iconView) {
        performAction();
    }

    @Override
    public void onDownloadClick(final View iconView) {
        // The download button leads to the table of contents here, not to a download.
        presenter.showTableOfContents(activity, issue);
    }

    @Override
    public void onInfoClick(final View iconView) {
    }

    /**
     * Shared by the check and long-click handlers, so both open the issue the same way.
     */
    private void performAction() {
        presenter.openIssue(activity, issue);
    }
}
