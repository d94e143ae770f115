/*
 * Declares resolving a path for an issue, finding issues from an indexed input against an archive,
 * and running a statement with arguments.
 */
package com.ralsavia.reader.model.remotearchive;

import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.support.IndexedString;

import java.util.ArrayList;

public interface IssueResolver {
    String resolvePath(String path, Issue entity);

    ArrayList<Issue> findIssues(IndexedString pidIssuesMapInput, LocalIssuesArchive archive, boolean preview);

    boolean runStatement(String str, Object[] arrayOfObject);
}
