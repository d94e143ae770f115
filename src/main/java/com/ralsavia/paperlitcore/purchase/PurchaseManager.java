/*
 * Declares the purchase operations and the callback types that report their results. Every
 * callback extends ResultCallback, so each asynchronous operation reports failure through the same
 * onFailure method with a PurchaseError, while success arrives on the method of that callback.
 * Session listeners are registered with addSessionCallback and receive PublicationList values.
 */
package com.ralsavia.paperlitcore.purchase;

import com.ralsavia.paperlitcore.domain.PublicationList;
import com.ralsavia.paperlitcore.domain.IssueList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.reader.model.Issue;

import java.util.List;

public interface PurchaseManager {
    interface ResultCallback {
        void onFailure(PurchaseError error);
    }

    interface ProductCallback extends ResultCallback {

        /**
         * Results carry the product id together with the matching subscription list and its
         * issues.
         */
        void onProductsLoaded(String productId, IssueList subscription, List<Issue> issues);

        void onProductsRestored(String productId, IssueList subscription, List<Issue> issues);

        void onFinished();
    }

    interface PurchaseCallback extends ResultCallback {

        void onPurchased(String productId, IssueList subscription, List<Issue> issues);

    }

    interface SessionCallback extends ResultCallback {

        void onSession(PublicationList session);

    }

    void loadTransactions(final TransactionsCallback callback);

    void requestProductPurchase(final String publicationId,
                                final String productId,
                                final ProductCallback callback);

    void requestProducts(final String productId,
                         final ProductCallback callback);

    void purchase(final String publicationId,
                  final String productId,
                  final PurchaseCallback callback,
                  boolean autoSynchronise);

    void restorePurchases();

    void disconnect();

    PublicationList getSession();

    /**
     * Add a callback that is going to receive the SessionEvents
     * @param callback the sessionCallback
     */
    void addSessionCallback(SessionCallback callback);


    IssueList findSubscription(String productId);
}
