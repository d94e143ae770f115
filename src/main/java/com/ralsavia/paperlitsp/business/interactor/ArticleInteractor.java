package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.domain.SearchResultList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;

/**
 * Article lookup whose outcome reaches the callback as either a result list or an error.
 */
public interface ArticleInteractor extends Interactor {
    /**
     * Loads the result list for the given ID and language; the result is notified to the callback.
     *
     * @param articleId the requested ID.
     * @param languageCode the language code used
     * @param callback the callback.
     */
    void load(String articleId, String languageCode, ArticleCallback callback);

    /**
     * Callback notified with the load result.
     */
    interface ArticleCallback {
        /**
         * Notifies a successful load.
         *
         * @param list the results found
         */
        void onSuccess(SearchResultList list);

        /**
         * Notifies a failure during the load.
         *
         * @param error the error
         */
        void onError(PurchaseError error);
    }
}
