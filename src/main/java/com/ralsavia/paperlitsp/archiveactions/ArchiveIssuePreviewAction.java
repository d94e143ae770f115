/*
 * Click handler for previewing: item, long, check and info clicks do not open the issue but hand
 * it to the presenter's broadcastIssueUpdate, and the download button shows its table of contents,
 * as in the other archive actions.
 */
package com.ralsavia.paperlitsp.archiveactions;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.presenters.IssueActions;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

public class ArchiveIssuePreviewAction extends ArchiveIssueAction {

    public ArchiveIssuePreviewAction(FragmentActivity activity, IssueModel issue, ReaderCallbacks reader, IssueActions presenter) {
        super(activity, issue, reader, presenter);
    }

    @Override
    public void onItemClick(View v) {
        previewIssue();
    }

    @Override
    public void onItemLongClick(View v) {
        previewIssue();
    }

    @Override
    public void onCheckClick(View v) {
        previewIssue();
    }

    @Override
    public void onDownloadClick(View v) {
        presenter.showTableOfContents(activity, issue);
    }

    @Override
    public void onInfoClick(View v) {
        previewIssue();
    }

    /**
     * No activity is passed here, unlike the open and table-of-contents calls.
     */
    private void previewIssue() {
        presenter.broadcastIssueUpdate(issue);
    }
}
