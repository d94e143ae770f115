/*
 * View contract for an issue list that can show loading, a first page, appended pages or no
 * issues.
 */
package com.ralsavia.paperlitsp.presentation.view;

import com.ralsavia.paperlitsp.model.IssueModel;

import java.util.List;

public interface IssueListView extends BaseView{
    void showNoIssues();
    void showIssues(List<IssueModel> issues);

    void showIssuesLoading();

    void appendIssues(List<IssueModel> issues);
}
