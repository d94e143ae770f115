package com.ralsavia.paperlitsp.presentation.presenters;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.paperlitsp.business.interactor.ArticleInteractor;
import com.ralsavia.paperlitsp.presentation.factory.SearchIssueFactory;

/**
 * Static setters for the package-visible fields of SearchPresenter2; each overload fills one
 * field, selected by argument type.
 */
public final class SearchPresenterInjector {

    /**
     * Injects the given {@link SearchPresenter2} with member injection.
     */
    public static void inject(SearchPresenter2 instance, SearchIssueFactory searchResults) {
        instance.searchResults = searchResults;
    }

    /**
     * Injects the given {@link SearchPresenter2} with member injection.
     */
    public static void inject(SearchPresenter2 instance, ArticleInteractor searchService) {
        instance.searchService = searchService;
    }

    /**
     * Injects the given {@link SearchPresenter2} with member injection.
     */
    public static void inject(SearchPresenter2 instance, BillingManager billingService) {
        instance.billingService = billingService;
    }

    /**
     * Injects the given {@link SearchPresenter2} with member injection.
     */
    public static void inject(SearchPresenter2 instance, PurchaseManager searchCache) {
        instance.searchCache = searchCache;
    }
}
