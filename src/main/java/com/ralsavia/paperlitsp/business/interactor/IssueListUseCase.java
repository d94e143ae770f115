/*
 * Contract for loading a publication's issue list in the background and reporting the outcome
 * through IssueListCallback. It also takes on the Interactor and IssueListLoaderHost roles.
 */
package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.domain.IssueList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.reader.model.Issue;

import java.util.List;

public interface IssueListUseCase extends Interactor, IssueListLoaderHost {

    void reset();

    /**
     * IssueListUseCaseImpl rejects a null callback or an empty key with IllegalArgumentException
     * and runs the load on its task dispatcher.
     */
    void loadIssues(String key, IssueListCallback callback);

    void stop();

    String getPublicationId();

    /**
     * IssueListUseCaseImpl invokes these on its main-thread runner. It maps the data source's own
     * onFinished to onCancelled and its change notification to onFinished.
     */
    interface IssueListCallback {

        void onError(PurchaseError error);

        void onIssuesLoaded(String publicationId, IssueList publication, List<Issue> sourceList);

        void onCancelled();

        void onFinished();

        void onIssuesRefreshed(String publicationId, IssueList newData, List<Issue> sourceList);
    }

}
