package com.ralsavia.paperlitsp.presentation.presenters;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.paperlitsp.business.interactor.ArticleInteractor;
import com.ralsavia.paperlitsp.presentation.factory.SearchIssueFactory;

/**
 * Static setters for the package-visible fields of SearchNewsstandPresenter; each overload fills one
 * field, selected by argument type.
 */
public final class SearchPresenterInjector {

    /**
     * Injects the given {@link SearchNewsstandPresenter} with member injection.
     */
    public static void inject(SearchNewsstandPresenter instance, SearchIssueFactory searchResults) {
        instance.searchResults = searchResults;
    }

    /**
     * Injects the given {@link SearchNewsstandPresenter} with member injection.
     */
    public static void inject(SearchNewsstandPresenter instance, ArticleInteractor searchService) {
        instance.searchService = searchService;
    }

    /**
     * Injects the given {@link SearchNewsstandPresenter} with member injection.
     */
    public static void inject(SearchNewsstandPresenter instance, BillingManager billingService) {
        instance.billingService = billingService;
    }

    /**
     * Injects the given {@link SearchNewsstandPresenter} with member injection.
     */
    public static void inject(SearchNewsstandPresenter instance, PurchaseManager searchCache) {
        instance.searchCache = searchCache;
    }
}
