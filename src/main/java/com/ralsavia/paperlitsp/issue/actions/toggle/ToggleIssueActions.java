/*
 * Archive item actions for the toggle layout: item, check and info clicks all open the issue
 * through performAction, a download click shows the table of contents, and a long press does
 * nothing.
 */
package com.ralsavia.paperlitsp.issue.actions.toggle;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralsavia.paperlitsp.archiveactions.ArchiveIssueAction;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.presenters.IssueActions;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

/**
 * Actions available in toggle layout of archive
 *
 */
public class ToggleIssueActions extends ArchiveIssueAction {

    public ToggleIssueActions(final FragmentActivity activity, final IssueModel model,
                              final ReaderCallbacks callbacks,
                              IssueActions presenter) {
        super(activity, model, callbacks,
                presenter);
    }

    @Override
    public void onItemClick(final View iconView) {
        performAction();
    }

    @Override
    public void onCheckClick(final View iconView) {
        performAction();
    }

    /**
     * Unlike the other clicks, a long press is ignored in this layout.
     */
    @Override
    public void onItemLongClick(final View iconView) {
    }

    @Override
    public void onDownloadClick(final View iconView) {
        presenter.showTableOfContents(activity, issue);
    }

    @Override
    public void onInfoClick(final View iconView) {
        performAction();
    }

    /**
     * The single path for the three events that open an issue, so changing it changes all of them.
     */
    private void performAction() {
        presenter.openIssue(activity, issue);
    }
}
