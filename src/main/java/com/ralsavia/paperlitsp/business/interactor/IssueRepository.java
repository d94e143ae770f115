/*
 * Callers start work with load or subscribe and cut it off with reset or release; all results flow
 * back through a single Listener.
 */
package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.domain.BundleCatalog;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;

/**
 * Loads the catalog of app bundles (the previewer's app list), page by page, for a search query.
 */
public interface IssueRepository {

    /**
     * Loads the first page for the query (empty: all bundles), then the following pages.
     */
    void load(Listener listener, String query, boolean reload);

    /**
     * Delivers the catalog loaded so far again, or loads it when there is none.
     */
    void subscribe(Listener listener);

    /**
     * Forgets the catalog loaded so far; answers of a load still running are dropped.
     */
    void reset();

    /**
     * In IssueRepositoryImpl this drops the answers of a running load, as reset does, but keeps
     * the stored catalog for a later subscribe.
     */
    void release();

    interface Listener {

        /** The first page of a load. */
        void onContentResult(BundleCatalog catalog);

        /**
         * In IssueRepositoryImpl this carries the message of an ApiException, while an IOException
         * leads to onFailure instead.
         */
        void onError(PurchaseError error);

        /** The catalog with one more page merged in. */
        void onItemLoaded(BundleCatalog catalog);

        /** All pages are loaded. */
        void onComplete();

        /** The server could not be reached. */
        void onFailure();
    }
}
