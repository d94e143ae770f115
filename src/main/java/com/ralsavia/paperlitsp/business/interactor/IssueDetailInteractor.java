package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.reader.model.issue.TableOfContents;

/**
 * Interactor that fetches an issue file and loads its table of contents.
 */
public interface IssueDetailInteractor extends Interactor {

    /**
     * Loads the table of contents of the given issue.
     *
     * @param issueName      Issue name
     * @param issueLoadCallback the load callback, it must be non null
     * @throws IllegalArgumentException if the callback is null
     */
    void load(String issueName, IssueDetailCallback issueLoadCallback);

    /**
     * Receives either the table of contents or the error from a single load.
     */
    interface IssueDetailCallback {

        /**
         * Success.
         *
         * @param tableOfContents the result entry
         */
        void onSuccess(TableOfContents tableOfContents);

        /**
         * Error.
         *
         * @param error the error
         */
        void onError(PurchaseError error);
    }

}
