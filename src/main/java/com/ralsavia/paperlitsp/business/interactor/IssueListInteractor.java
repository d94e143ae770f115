package com.ralsavia.paperlitsp.business.interactor;

import android.content.Context;

import com.ralsavia.paperlitcore.domain.StoreProduct;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;

import java.util.List;

/**
 * Interactor that loads the store products from the purchase transactions.
 */
public interface IssueListInteractor extends Interactor {
    /**
     * Loads the list of store products
     *
     * @param callback the service callback
     * @param context  the context
     */
    void load(IssueListCallback callback, Context context);

    /**
     * Receives either the product list or the error from a single load.
     */
    interface IssueListCallback {

        /**
         * Notifies a successful products loading
         *
         * @param products the list of products
         */
        void onSuccess(List<StoreProduct> products);

        /**
         * Notifies a failure during the load
         *
         * @param error the error
         */
        void onError(PurchaseError error);
    }
}
