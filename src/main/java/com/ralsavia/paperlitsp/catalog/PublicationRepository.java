/*
 * Serves the publication catalog, per-publication issue lists and store products, combining server
 * pages from RalsaviaService with locally stored issues from the IssueArchive. addSessionCallback
 * pages in the catalog, which resolveId later needs to map a productId to a publicationId and
 * loadIssuesFromStore needs to query the archive. Issue requests register their callback under a
 * productId/offset key, fetch a page, then either start or extend the product's cached IssueList
 * before notifying and clearing that key's callbacks. Fields hold session-wide state: catalog,
 * subscriptions, the latest stored-issue list and the per-product issue lists. disconnect resets
 * all of it; restorePurchases drops only the per-product lists.
 */
package com.ralsavia.paperlitsp.catalog;

import android.net.Uri;

import com.ralsavia.paperlitcore.api.ApiException;
import com.ralsavia.paperlitcore.api.PaginatedApiCaller;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.paging.PagedSourceImpl;
import com.ralsavia.paperlitcore.domain.IssueList;
import com.ralsavia.paperlitcore.domain.ProductList;
import com.ralsavia.paperlitcore.domain.PublicationList;
import com.ralsavia.paperlitcore.domain.StoreProduct;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.paperlitcore.purchase.TransactionsCallback;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.model.remotearchive.IssueArchive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PublicationRepository implements PurchaseManager
{
    /**
     * Null until the first catalog result arrives, and again after disconnect.
     */
    @Override
    public PublicationList getSession() {
        return catalog;
    }

    /**
     * Adapts a paged catalog fetch to one SessionCallback. A result equal to the cached catalog is
     * ignored, so a refresh that changes nothing does not notify again.
     */
    private class CatalogCallback implements PagedSourceImpl.ResultCallback {
        final SessionCallback listener;
        CatalogCallback(SessionCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(PublicationList session) {
            // With no cached catalog, equals(null) is false by the equals contract, so the first
            // result is always stored and delivered.
            if (!session.equals(catalog)) {
                catalog = session;
                listener.onSession(catalog);
            }
        }

        @Override
        public void onError(final Exception error) {
            if (listener != null) {
                // Only the exception's message reaches the listener; the exception itself is not
                // passed on.
                final PurchaseError purchaseError = new PurchaseError() {
                    @Override
                    public String getMessage() {
                        return error.getMessage();
                    }
                };
                listener.onFailure(purchaseError);
            }
        }
    }

    @Override
    public void addSessionCallback(SessionCallback listener) {
        if (catalog != null) {
            // Deliver the cached catalog right away; the listener hears again only if the server returns a different one
            listener.onSession(catalog);
        }
        // Each call starts its own paged fetch, so a listener can hear twice: once from the cache
        // above and once if the server's catalog differs.
        CatalogCallback callback = new CatalogCallback(listener);
        PagedSourceImpl source = new PagedSourceImpl(callback, client);
        PaginatedApiCaller<PublicationList> caller = new PaginatedApiCaller<>(source);
        caller.start();
    }

    @Override
    public void requestProducts(final String productId, final ProductCallback listener) {
        // The callback is queued before the id lookup. If the productId is unknown, it stays under
        // key productId/0 and is notified by the next request for that key that does resolve.
        addCallback(productId, 0, listener);
        final String publicationId = resolveId(productId);

        if (publicationId != null) {
            // Cached issues go out first; the fresh fetch then notifies the same callbacks again
            // with server data.
            sendCachedIssues(productId, 0, publicationId);
            fetchIssues(productId, publicationId);
        }
    }

    private void fetchIssues(final String productId, final String publicationId) {
        try {
            IssueList all = client.fetchPublicationByName(productId);
            // This path always loads the first page, matching the key productId/0 used when
            // registering.
            int offset = 0;
            loadIssuesFromStore(productId, offset, publicationId, all);
        } catch (IOException | ApiException exception) {
            notifyError(productId, 0, exception);
            // Clearing after an error keeps these callbacks from being notified again by a later
            // request for the same key.
            clearCallbacks(productId, 0);
        }
    }

    @Override
    public void requestProductPurchase(final String productId, final String url, final ProductCallback callback) {
        // The offset comes from the url, e.g. a url ending in ?startIndex=20 registers and later
        // notifies under key productId/20.
        final int startIndex = parseStartIndex(url);
        addCallback(productId, startIndex, callback);
        final String publicationId = resolveId(productId);
        try {
            final IssueList all = client.fetchPublicationByUrl(url);
            loadIssuesFromStore(productId, startIndex, publicationId, all);
        } catch (IOException | ApiException e) {
            notifyError(productId, startIndex, e);
            clearCallbacks(productId, startIndex);
        }
    }

    /**
     * Precondition: url must carry an integer startIndex query parameter. A missing or non-numeric
     * value makes Integer.valueOf throw NumberFormatException, before any callback is registered.
     */
    private int parseStartIndex(String url) {
        final Uri uri = Uri.parse(url);
        final String startIndex = uri.getQueryParameter("startIndex");
        return Integer.valueOf(startIndex);
    }

    private void loadIssuesFromStore(final String productId, final int startIndex, final String publicationId, final IssueList all) {
        // Nothing is delivered until a catalog is loaded, because the archive query needs the
        // catalog's publication ids.
        if (catalog != null) {
            // Runs once the archive returns its stored issues. A product with no list, or an empty
            // one, is initialised; otherwise the page is merged into the existing list.
            store.loadIssuesByPublishedOn(storedIssues -> {
                IssueList oldIssueList = publicationDetails.get(productId);
                if (oldIssueList == null || oldIssueList.getIssueCount() == 0) {
                    initIssueList(productId, publicationId, all, startIndex, storedIssues);
                } else {
                    mergeIssues(productId, publicationId, startIndex, oldIssueList, all, storedIssues);
                }

                // Callbacks are cleared only after the chosen branch has notified them.
                clearCallbacks(productId, startIndex);
            }, new ArrayList<String>(catalog.getPublicationIds()));
        }
    }

    @Override
    public IssueList findSubscription(final String productId) {
        return publicationDetails.get(productId);
    }

    private void sendCachedIssues(final String productId, final int startIndex, final String publicationId) {
        final IssueList oldMapped = publicationDetails.get(productId);
        // Example: with 20 cached issues, startIndex 0 resends and startIndex 20 does not (20 < 20
        // is false). With 0 cached issues only startIndex 0 resends. A product never loaded
        // resends nothing.
        boolean sendCallbacksAgain = oldMapped != null && ((startIndex < oldMapped.getIssueCount()) || (oldMapped.getIssueCount() == 0 && startIndex == 0));
        if (sendCallbacksAgain) {
            // The stored-issue list is also needed, so nothing is resent before the first archive
            // load or after disconnect.
            if (issues != null) {
                Logger.debug("Returning cached content for publication " + productId + "; start index: " + startIndex + " current number of issues: " + oldMapped.getIssueCount());
                notifyIssuesLoaded(productId, startIndex, publicationId, oldMapped, issues);
            }
        }
    }

    private void initIssueList(final String productId, final String publicationId, final IssueList all, final int startIndex, final ArrayList<Issue> storedIssues) {
        Logger.debug("Old issue list not present. Initializing");
        publicationDetails.put(productId, all);
        // issues is shared across products and always holds the most recently loaded stored list.
        issues = storedIssues;
        Logger.debug("Sending first callback");
        notifyIssuesLoaded(productId, startIndex, publicationId, all, storedIssues);
    }

    /**
     * Example: 20 issues cached and a page of 10 at startIndex 20. The 10 are appended, listeners
     * get onProductsRestored with just the new page, and the map then holds all 30. A page at
     * startIndex 0 instead replaces the cached list and fires onProductsLoaded. An empty page
     * fires onFinished and leaves the map unchanged.
     */
    private void mergeIssues(final String productId, final String publicationId, final int startIndex, final IssueList oldIssueList, IssueList all, final ArrayList<Issue> storedIssues) {
        if (all.getIssueCount() > 0) {
            Logger.debug("Issues available");
            if (startIndex == 0) {
                Logger.debug("Init repository with " + all.getIssueCount() + " issues");
                notifyIssuesLoaded(productId, startIndex, publicationId, all, storedIssues);
            } else {
                Logger.debug(all.getIssueCount() + " issues added to repository list");
                oldIssueList.addIssues(all);
                notifyIssuesAdded(productId, startIndex, storedIssues, all, publicationId);
                all = oldIssueList;
            }
            publicationDetails.put(productId, all);
        } else {
            Logger.debug("No more issues available");
            notifyEmpty(productId, startIndex);
        }

        boolean updateStoredIssues = !storedIssues.equals(issues);
        if (updateStoredIssues) {
            issues = storedIssues;
        }
    }

    private List<ProductCallback> getCallbacks(final String productId, final int offset) {
        // Keys look like "news/20". A missing entry is created empty, so the notify and clear
        // helpers never see null.
        final String key = productId + "/" + offset;
        List<ProductCallback> list = callbacks.get(key);
        if (list == null) {
            // CopyOnWriteArrayList iterates over a snapshot, so a callback can register or clear
            // during notification without breaking the loop.
            list = new CopyOnWriteArrayList<>();
            callbacks.put(key, list);
        }
        return list;
    }

    private void addCallback(final String productId, final int startIndex, final ProductCallback callback) {
        final List<ProductCallback> productCallbacks = getCallbacks(productId, startIndex);
        // The same callback instance registered twice for one key is notified only once.
        if (!productCallbacks.contains(callback)) {
            productCallbacks.add(callback);
        }
    }

    private void notifyError(final String productId, final int offset, final Exception exception) {
        for (ProductCallback l : getCallbacks(productId, offset)) {
            reportError(l, exception);
        }
    }

    private void notifyEmpty(final String productId, final int offset) {
        for (ProductCallback l : getCallbacks(productId, offset)) {
            l.onFinished();
        }
    }

    private void notifyIssuesAdded(final String productId, final int offset, final List<Issue> storedIssues, final IssueList all, final String publicationId) {
        for (ProductCallback l : getCallbacks(productId, offset)) {
            l.onProductsRestored(publicationId, all, storedIssues);
        }
    }

    private void clearCallbacks(final String productId, final int offset) {
        getCallbacks(productId, offset).clear();
    }

    private void notifyIssuesLoaded(final String productId, final int offset, final String publicationId, final IssueList all, final List<Issue> issues) {
        for (ProductCallback l : getCallbacks(productId, offset)) {
            l.onProductsLoaded(publicationId, all, issues);
        }
    }

    @Override
    public void purchase(final String productId, final String url, final PurchaseCallback callback, boolean free) {
        final String publicationId = resolveId(productId);
        try {
            IssueList all;
            // free picks fetchPublication with a false flag; otherwise fetchPublicationById.
            // Either result goes to onPurchased together with the stored issues from the archive.
            if (free) {
                all = client.fetchPublication(productId, url, false);
            } else {
                all = client.fetchPublicationById(productId, url);
            }
            Logger.debug("Server returned " + all.getIssueCount() + " issues for " + productId);
            store.loadIssuesByPublishedOn(storedIssues -> callback.onPurchased(publicationId, all, storedIssues),
                    new ArrayList<String>(catalog.getPublicationIds()));
        } catch (IOException | ApiException e) {
            reportError(callback, e);
        }
    }

    @Override
    public void loadTransactions(TransactionsCallback callback) {
        Logger.debug("Ask from server for subscription/products");
        // Cached subscriptions are delivered at once, and the collector is told so it only
        // refreshes the cache and does not call back a second time.
        boolean notifyListener = hasSubscriptions();
        if (notifyListener) {
            callback.onTransactions(subscriptions);
        }

        final ProductCollector collector = new ProductCollector(notifyListener, callback, client, this);
        final PaginatedApiCaller<ProductList> caller = new PaginatedApiCaller<>(collector);
        caller.start();
    }

    private boolean hasSubscriptions() {
        return subscriptions != null;
    }

    void setSubscriptions(List<StoreProduct> subscriptions) {
        this.subscriptions = subscriptions;
    }

    /**
     * Package-private so ProductCollector can reuse it. Product, purchase and transaction
     * callbacks all go through it, receiving only the exception's message.
     */
    void reportError(final ResultCallback callback, final Exception exception) {
        final PurchaseError purchaseError = new PurchaseError() {
            @Override
            public String getMessage() {
                return exception.getMessage();
            }
        };
        callback.onFailure(purchaseError);
    }

    /**
     * Returns null when no catalog is loaded or the catalog does not list productId (index -1);
     * callers skip or weaken their fetch on null.
     */
    private String resolveId(final String productId) {
        String publicationId = null;
        if (catalog != null) {
            final int index = catalog.indexOfPublicationId(productId);
            if (index != -1) {
                publicationId = catalog.getItem(index).getPublicationId();
            }
        }
        return publicationId;
    }

    public PublicationRepository(RalsaviaService client, IssueArchive store) {
        this.client = client;
        this.store = store;
    }

    @Override
    public void disconnect() {
        // Clears every session cache, so later requests need a fresh catalog before issues can be
        // resolved or loaded.
        catalog = null;
        subscriptions = null;
        issues = null;
        publicationDetails.clear();
    }

    @Override
    public void restorePurchases() {
        // Only the per-product lists are dropped, so the next issue load for each product takes
        // the initialise path instead of merging.
        publicationDetails.clear();
    }

    private RalsaviaService client;

    private IssueArchive store;

    private PublicationList catalog;

    /**
     * Maps each productId to its IssueList, which grows as later pages are merged in.
     */
    private Map<String, IssueList> publicationDetails = new ConcurrentHashMap<>();
    /**
     * Pending callbacks keyed by productId/offset, cleared after each request finishes or fails.
     */
    private Map<String, List<ProductCallback>> callbacks = new ConcurrentHashMap<>();

    private List<StoreProduct> subscriptions;
    private List<Issue> issues;
}
