/*
 * Click handler like the plain open action, except that its item, long, check and info clicks open
 * the issue at a stored position; the download button shows the table of contents instead.
 */
package com.ralsavia.paperlitsp.archiveactions;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.presenters.IssueActions;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

public class ArchiveIssueOpenAtAction extends ArchiveIssueAction {

    /**
     * The -1 initializer never survives construction because the constructor always overwrites it;
     * a list index of 0 is stored as 1.
     */
    private int position = -1;

    public ArchiveIssueOpenAtAction(FragmentActivity activity, IssueModel issue, ReaderCallbacks reader, int position, IssueActions actions) {
        super(activity, issue, reader, actions);
        this.position = position + 1; // shifted by one from the 0-based index
    }

    @Override
    public void onItemClick(View v) {
        openIssueAt();
    }

    @Override
    public void onItemLongClick(View v) {
        openIssueAt();
    }

    @Override
    public void onCheckClick(View v) {
        openIssueAt();
    }

    @Override
    public void onDownloadClick(View v) {
        presenter.showTableOfContents(activity, issue);
    }

    @Override
    public void onInfoClick(View v) {
        openIssueAt();
    }

    /**
     * Passes the shifted value, so an item built with index 3 opens at 4.
     */
    private void openIssueAt() {
        presenter.openIssueAt(activity, issue, position);
    }
}
