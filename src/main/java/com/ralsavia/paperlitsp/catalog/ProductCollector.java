/*
 * Gathers every page of store products from the server and hands the combined list back to the
 * PublicationRepository. A paging caller drives it: fetchPage asks the client for the page at a
 * given offset, onPageLoaded keeps each returned page, and onComplete flattens the kept pages and
 * delivers them. The repository's subscription cache is always refreshed on completion. The
 * callback is called only when the repository has not already answered it from cache. A failure
 * goes through the repository's shared error reporting instead.
 */
package com.ralsavia.paperlitsp.catalog;

import com.ralsavia.paperlitcore.api.ApiException;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.paging.PagedSource;
import com.ralsavia.paperlitcore.domain.ProductList;
import com.ralsavia.paperlitcore.domain.StoreProduct;
import com.ralsavia.paperlitcore.purchase.TransactionsCallback;
import com.ralsavia.reader.support.JsonDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProductCollector implements PagedSource
{
    private final TransactionsCallback callback;
    private final RalsaviaService client;
    private final PublicationRepository repository;
    private List<ProductList> products = new ArrayList<>();
    /**
     * When true, the caller already got cached subscriptions, so deliver only refreshes the
     * repository cache and does not call the callback a second time.
     */
    private boolean notifyListener = false;

    @Override
    public void onPageLoaded(final JsonDataObject output, final int elementOffset, final int maxResults, final int totalItemsCount) {
        // The cast assumes each page this source fetches is a ProductList, which holds because
        // fetchPage returns fetchProduct's result.
        addProduct((ProductList) output, elementOffset, maxResults, totalItemsCount);
    }

    @Override
    public JsonDataObject fetchPage(final int startIndex) throws IOException, ApiException {
        return this.fetchProduct(startIndex);
    }

    ProductCollector(final boolean notifyListener, final TransactionsCallback callback, final RalsaviaService client, final PublicationRepository repository) {
        this.notifyListener = notifyListener;
        this.callback = callback;
        this.client = client;
        this.repository = repository;
    }
    
    public ProductList fetchProduct(final int offset) throws IOException, ApiException {
        return client.fetchItem(offset);
    }

    public void addProduct(final ProductList products, final int elementOffset, final int maxResults, final int totalItemsCount) {
        // Pages are appended in the order they arrive, and the flattened result keeps that order.
        this.products.add(products);
    }

    @Override
    public void onComplete() {
        deliver(collectProducts());
    }

    @Override
    public void onError(final Exception error) {
        // Errors are wrapped by the repository into a PurchaseError carrying only the exception's
        // message.
        repository.reportError(callback, error);
    }

    private List<StoreProduct> collectProducts() {
        final List<StoreProduct> products = new ArrayList<>();
        for (final ProductList storeProductList : this.products) {
            // A null page, or a page with no product list, is skipped, so a partly empty result
            // still yields a list; if no page has products, the list is empty, never null.
            if (storeProductList != null && storeProductList.getProducts() != null) {
                products.addAll(storeProductList.getProducts());
            }
        }
        return products;
    }
    
    private void deliver(final List<StoreProduct> allProducts) {
        // The cache is set before the callback runs, so a listener that calls loadTransactions
        // again sees the new subscriptions.
        repository.setSubscriptions(allProducts);
        if (!this.notifyListener) {
            this.callback.onTransactions(allProducts);
        }
    }
}
