/*
 * Supplies the current issue list; TrackDownloadReceiver reads it to find the downloaded issue.
 */
package com.ralsavia.paperlitsp.dispatch;

import com.ralsavia.paperlitsp.model.IssueModel;

import java.util.List;

public interface IssueListSource {

    List<IssueModel> getIssues();
}
