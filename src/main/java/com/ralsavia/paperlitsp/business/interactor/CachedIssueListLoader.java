/*
 * Sends the publication's products request to the purchase manager and passes its answers on
 * unchanged. The use case starts with this loader and swaps it for RemoteIssueListLoader once a
 * result has been handled.
 */
package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.purchase.PurchaseManager;

/**
 * First load: the data source answers with what it holds (cached issues first, then the fetched
 * page), all reported as loaded.
 */
class CachedIssueListLoader implements IssueListLoader {

    private final IssueListLoaderHost host;
    private final PurchaseManager source;

    CachedIssueListLoader(IssueListLoaderHost host, PurchaseManager source) {
        this.host = host;
        this.source = source;
    }

    @Override
    public void loadIssues(String publicationId, PurchaseManager.ProductCallback callback) {
        // Passing the callback unwrapped lets onProductsLoaded run in the use case, which records
        // the first publication and its key.
        source.requestProducts(publicationId, callback);
    }
}
