/*
 * Combines a Runnable task with a request method and a two-way result callback: success carries
 * the publication and its issues, and failure carries nothing.
 */
package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.domain.IssueList;
import com.ralsavia.reader.model.Issue;

import java.util.List;

/**
 * Loads one issue of a publication with its issue list, and reports back on the main thread.
 */
public interface IssueLoader extends Interactor {

    void execute(String publicationId, String issueId, TabType callback);

    /**
     * Receives the loaded issue list, or the failure.
     */
    interface TabType {

        void onIssuesLoaded(String publicationId, IssueList publication, List<Issue> issues);

        /**
         * Takes no argument, so the callback cannot tell kinds of failure apart.
         */
        void onFailed();
    }
}
