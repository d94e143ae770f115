/*
 * Supplies pending issues, which a consumer takes and then discards with clear.
 */
package com.ralsavia.paperlitsp.dispatch;

import com.ralsavia.paperlitsp.model.IssueModel;

import java.util.List;

public interface IssueSource {

    List<IssueModel> getIssues();

    void clear();
}
