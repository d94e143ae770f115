package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.domain.BillingInfo;
import com.ralsavia.paperlitcore.domain.ModalInfo;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;

/**
 * Interactor for the shelf: loads the user profile together with the catalog.
 */
public interface ShelfInteractor extends Interactor {

    /**
     * Refreshes shelf data
     */
    void refresh();

    /**
     * Loads the user profile and the catalog information
     * @param callback the service callback
     */
    void load(AuthCallback callback);

    /**
     * Receives both profile and catalog on success, or a single error.
     */
    interface AuthCallback {

        /**
         * Notifies a successful user data loading
         * @param profile the user billing information
         * @param modal the catalog information
         */
        void onSuccess(BillingInfo profile, ModalInfo modal);

        /**
         * Notifies a failure during user load
         * @param error the error
         */
        void onError(PurchaseError error);

    }

}
