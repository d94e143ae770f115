/*
 * Implements IssueActions by recording each acted-on issue as the selection in a
 * PublicationIssueSelectionModel and then handing the action to IssueActionLauncher.
 * setSelectionModel must be called before any action method or currentIssue, because all of them
 * dereference selectionModel. Recording the selection before the delegated call keeps currentIssue
 * in step with the issue last opened, broadcast or shown.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.view.model.PublicationIssueSelectionModel;

public class DefaultIssueActionsPresenter implements IssueActions {
    private IssueActionLauncher issueActions;
    private PublicationIssueSelectionModel selectionModel;

    public DefaultIssueActionsPresenter(final IssueActionLauncher issueActions) {
        this.issueActions = issueActions;
    }


    /**
     * Holds no resources of its own, so detaching has nothing to release.
     */
    @Override
    public void onDetach() {

    }

    public void setSelectionModel(PublicationIssueSelectionModel issues) {
        selectionModel = issues;
    }

    @Override
    public void broadcastIssueUpdate(IssueModel issue) {
        selectionModel.selectIssue(issue);
        issueActions.broadcastIssueUpdate(issue);
    }

    @Override
    public void openIssue(FragmentActivity activity, IssueModel issue) {
        selectionModel.selectIssue(issue);
        issueActions.openIssue(activity, issue);
    }

    @Override
    public void showTableOfContents(FragmentActivity activity, IssueModel issue) {
        selectionModel.selectIssue(issue);
        issueActions.showTableOfContents(activity, issue);
    }

    @Override
    public IssueModel currentIssue() {
        // Returns the LiveData's current value, which is null while nothing has been selected.
        return selectionModel.getSelectedIssue().getValue();
    }


    @Override
    public void openIssueAt(final FragmentActivity activity, final IssueModel issue, final int page) {
        selectionModel.selectIssue(issue);
        issueActions.openIssueAt(activity, issue, page);
    }
}
