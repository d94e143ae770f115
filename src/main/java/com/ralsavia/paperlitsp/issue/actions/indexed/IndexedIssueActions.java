/*
 * Archive item actions that open the issue at a stored index: a check click calls openIssueAt with
 * that index, a download click shows the table of contents, and item, long and info clicks do
 * nothing.
 */
package com.ralsavia.paperlitsp.issue.actions.indexed;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralsavia.paperlitsp.archiveactions.ArchiveIssueAction;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.presenters.IssueActions;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

/**
 * Issue actions that open the issue at a given index.
 */
public class IndexedIssueActions extends ArchiveIssueAction {

    /**
     * Starts at -1, but the constructor always replaces it with the caller's index, which reaches
     * openIssueAt as given.
     */
    private int index = -1;

    public IndexedIssueActions(final FragmentActivity activity, final IssueModel model,
                               final ReaderCallbacks callbacks, final int index,
                               IssueActions presenter) {
        super(activity, model, callbacks,
                presenter);
        this.index = index;
    }

    @Override
    public void onItemClick(final View iconView) {
    }

    @Override
    public void onCheckClick(final View iconView) {
        presenter.openIssueAt(activity, issue, index);
    }

    @Override
    public void onDownloadClick(final View iconView) {
        presenter.showTableOfContents(activity, issue);
    }

    @Override
    public void onItemLongClick(final View iconView) {
    }

    @Override
    public void onInfoClick(final View iconView) {
    }
}
