/*
 * Maps archive item events to presenter calls for the basic layout: a check click opens the issue,
 * a download click shows its table of contents, and item, long and info clicks do nothing.
 * activity, issue and presenter are inherited from ArchiveIssueAction.
 */
package com.ralsavia.paperlitsp.issue.actions.basic;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralsavia.paperlitsp.archiveactions.ArchiveIssueAction;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.presenters.IssueActions;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

/**
 * Basic issue actions: open the issue or show its table of contents.
 */
public class BasicIssueActions extends ArchiveIssueAction {

    public BasicIssueActions(final FragmentActivity activity, final IssueModel model,
                             final ReaderCallbacks callbacks,
                             IssueActions presenter) {
        super(activity, model, callbacks,
                presenter);
    }

    /**
     * Left empty, so tapping the item itself has no effect in this layout.
     */
    @Override
    public void onItemClick(final View iconView) {
    }

    @Override
    public void onCheckClick(final View iconView) {
        presenter.openIssue(activity, issue);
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
