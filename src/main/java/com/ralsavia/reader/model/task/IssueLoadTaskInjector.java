/*
 * Living in the same package as IssueLoadTask gives it access to that field; the write is plain,
 * with no null check.
 */
package com.ralsavia.reader.model.task;

import com.ralsavia.reader.model.issue.IssueBuilder;

/**
 * Sets the package-private issue builder of IssueLoadTask from the app component.
 */
public final class IssueLoadTaskInjector {

    public static void setIssueTarget(IssueLoadTask target, IssueBuilder issueTarget) {
        target.issueTarget = issueTarget;
    }
}
