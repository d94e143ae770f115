/*
 * Declares the issue actions the presenters share, namely broadcasting, opening at a page or by
 * default, showing contents and reading the current issue, plus Lifecycle detach.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitsp.model.IssueModel;

public interface IssueActions extends Lifecycle {
    void broadcastIssueUpdate(IssueModel issue);
    void openIssue(FragmentActivity activity, IssueModel issue);
    void showTableOfContents(FragmentActivity activity, IssueModel issue);
    IssueModel currentIssue();
    void openIssueAt(final FragmentActivity activity, final IssueModel issue, final int page);
}
