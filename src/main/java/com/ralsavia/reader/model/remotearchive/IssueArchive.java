/*
 * Contract for the archive of downloaded issues, addressed by publication and issue identifiers,
 * with a preview flag that separates preview copies from full ones. Loading methods answer through
 * an ArchiveCallback instead of returning a value; LocalIssuesArchive implements this over SQLite.
 */
package com.ralsavia.reader.model.remotearchive;

import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.support.IssueListener;
import com.ralsavia.reader.support.VoidCallback;

import java.util.ArrayList;

public interface IssueArchive {
    /**
     * In LocalIssuesArchive a null or empty publicationsFilter selects every publication.
     */
    void loadIssuesByPublishedOn(ArchiveCallback<ArrayList<Issue>> callback, ArrayList<String> publicationsFilter);

    void addIssue(PPIssue issue);

    void removeIssue(String publicationId, String issueId);

    void checkIssueArchived(String publicationId, String issueId, ResultCallback<Boolean> callback);

    void removeIssueAndNotify(String pubName, String issueName, Boolean preview, final IssueListener listener, boolean isWeb);

    void updateIssues(ArrayList<Issue> issues);

    void updateIssueFiles(final ArrayList<Issue> issues, final VoidCallback callback);

    boolean isIssueDownloaded(String pubName, String issueName, Boolean preview);

    void loadIssuesByPublicationId(ArchiveCallback<ArrayList<Issue>> callback, ArrayList<String> publicationsFilter);

    boolean hasIssue(String pubName, String issueName);

    Issue getIssue(String pubName, String issueName);
}
