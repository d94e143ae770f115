package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.domain.SearchHitList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;

/**
 * Interactor that fetches the hits for an entity identified by numeric ID and type name.
 */
public interface PageInteractor extends Interactor {
    /**
     * Loads the entity with the given ID and type name.
     *
     * @param entityId the id of the requested entity.
     * @param entityName the type name
     * @param callback the callback.
     */
    void load(PageCallback callback, int entityId, String entityName);

    /**
     * Callback notified with the load result.
     */
    interface PageCallback {
        /**
         * Notifies a successful load.
         *
         * @param hits the hits found
         */
        void onSuccess(SearchHitList hits);

        /**
         * Notifies a failure during the load.
         *
         * @param error the error
         */
        void onError(PurchaseError error);
    }
}
