/*
 * Sends the same products request as the cache loader but wraps the host's callback. Loaded
 * answers are renamed to restored and everything else is forwarded unchanged, so the use case
 * takes its refresh path.
 */
package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.domain.IssueList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.reader.model.Issue;

import java.util.List;

/**
 * Loads after the first one: the same request, but every answer is newer data for a publication
 * already shown, so it is reported as restored (refreshed) instead of loaded.
 */
class RemoteIssueListLoader implements IssueListLoader {

    private final IssueListLoaderHost host;
    private final PurchaseManager source;

    RemoteIssueListLoader(IssueListLoaderHost host, PurchaseManager source) {
        this.host = host;
        this.source = source;
    }

    @Override
    public void loadIssues(String publicationId, final PurchaseManager.ProductCallback callback) {
        // A new wrapper is made on each call and bound to that call's callback.
        source.requestProducts(publicationId, new PurchaseManager.ProductCallback() {
            @Override
            public void onProductsLoaded(String productId, IssueList subscription, List<Issue> issues) {
                // Renaming keeps onProductsLoaded in the use case from running again, so the first
                // publication, whose key refreshIfChanged compares against, is never overwritten.
                callback.onProductsRestored(productId, subscription, issues);
            }

            @Override
            public void onProductsRestored(String productId, IssueList subscription, List<Issue> issues) {
                callback.onProductsRestored(productId, subscription, issues);
            }

            @Override
            public void onFinished() {
                // Completion and failure pass through untouched; only the loaded case changes
                // meaning.
                callback.onFinished();
            }

            @Override
            public void onFailure(PurchaseError error) {
                callback.onFailure(error);
            }
        });
    }
}
