/*
 * Contract a presenter uses to drive an issue list: replace issues, highlight one, mark one
 * downloaded, reconcile purchases, and release views.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.reader.model.issue.PPIssue;

import java.util.List;

public interface IssueListView extends ItemCallbacks {

    void updateIssues(List<IssueModel> issuesList);

    void selectIssue(String numero, String source);

    void setIssues(List<IssueModel> list);

    void markIssueDownloaded(String source, String numero);

    @Deprecated
    void syncPurchasedIssues(List<PPIssue> purchased);

    void reset();
}
