/*
 * An issue copied from a base IssueModel, plus a search rank that may be null.
 */
package com.ralsavia.paperlitsp.model;

public class SearchIssueModel extends IssueModel {

    private final Integer rank;

    public SearchIssueModel(IssueModel baseIssue, Integer rank) {
        super(baseIssue);
        this.rank = rank;
    }

    public Integer getRank() {
        return this.rank;
    }
}
