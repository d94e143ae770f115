package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.domain.PublicationList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;

/**
 * Interactor that delivers the publication list to a callback.
 */
public interface IssueInteractor extends Interactor {

    /**
     * Requests the publication list; the result is notified to the callback.
     * @param callback the service callback, it must be non null
     * @throws IllegalArgumentException if callback is null
     */
    void load(IssueLoadCallback callback);

    /**
     * Receives either the publication list or the error from a single load.
     */
    interface IssueLoadCallback {

        /**
         * Notifies a successful loading
         * @param list the list of publications
         */
        void onSuccess(PublicationList list);

        /**
         * Notifies a failure during the load
         * @param error the error
         */
        void onError(PurchaseError error);
    }

}
