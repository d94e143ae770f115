/*
 * Routes the click callbacks of a template 1 issue row to the inherited presenter: the item, check
 * and info callbacks all open the issue, the download callback shows its table of contents, and a
 * long click does nothing. activity, issue and presenter are fields inherited from
 * ArchiveIssueAction.
 */
package com.ralsavia.paperlitsp.templates.template1.issues;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralsavia.paperlitsp.archiveactions.ArchiveIssueAction;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.presenters.IssueActions;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

/**
 * Classic issue actions (template 1): the cover, the action button and the row open the issue;
 * the contents button shows its table of contents.
 */
public class ClassicIssueActions extends ArchiveIssueAction {

    public ClassicIssueActions(FragmentActivity activity, IssueModel model, ReaderCallbacks callbacks,
                               IssueActions presenter) {
        super(activity, model, callbacks, presenter);
    }

    @Override
    public void onItemClick(View view) {
        presenter.openIssue(activity, issue);
    }

    @Override
    public void onItemLongClick(View view) {
    }

    @Override
    public void onCheckClick(View target) {
        presenter.openIssue(activity, issue);
    }

    @Override
    public void onDownloadClick(View target) {
        // This callback never downloads; SplitIssueActions inherits the same behaviour.
        presenter.showTableOfContents(activity, issue);
    }

    @Override
    public void onInfoClick(View target) {
        presenter.openIssue(activity, issue);
    }
}
