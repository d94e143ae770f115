/*
 * Loads the issue list through the interactor, keeps the issues that have a store product id, and
 * asks the billing service for their subscription prices through a ProductDetailsLoader.
 * configuration.isBillingTestMode() decides which callback is built. In test mode the known prices
 * come from the catalog's product values, keyed by product id. Otherwise they come from purchased
 * transactions matched to issues by PurchaseMatcher. Either callback removes the already-known
 * issues from the loaded prices and reports to the ViewCallback. The configuration and catalog
 * fields are assigned from outside and must be set before the load callback runs, since onSuccess
 * reads configuration and test mode reads catalog.
 */
package com.ralsavia.paperlitsp.presentation;

import android.content.Context;

import com.ralsavia.billing.ProductPrice;
import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.domain.PurchasedTransaction;
import com.ralsavia.paperlitcore.domain.StoreProduct;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitcore.value.NamedValue;
import com.ralsavia.paperlitsp.business.interactor.IssueListInteractor;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.dispatch.BillingUpdateReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The responsibility of this class is to glue the {@link IssueListInteractor}
 * with the {@link BillingSPService}, joining their functionalities to handle different sorts of issues
 * configurations.
 */
public class IssuePurchasePresenter {

    /**
     * Source of the issue list; when null, loadIssues does nothing and no callback is ever made.
     */
    private final IssueListInteractor issueRepository;
    /**
     * Holds the stored transactions that getPurchasedTransactions matches against issues.
     */
    private final BillingManager transactionStore;
    private final ViewCallback listener;

    /**
     * Package-private so PresenterInjector can assign it; it is read on every successful load.
     */
    AppConfiguration configuration;

    /**
     * Read only on the test-mode path, where its purchase data's product values supply the known
     * prices.
     */
    BillingUpdateReceiver catalog;

    private BillingSPService billingService;

    public IssuePurchasePresenter(IssueListInteractor issueRepository, BillingSPService billingService,
                                  BillingManager transactionStore, ViewCallback listener) {
        this.issueRepository = issueRepository;
        this.billingService = billingService;
        this.transactionStore = transactionStore;
        this.listener = listener;
        Injector.dispatch(this);
    }

    /**
     * Results arrive asynchronously. The error path ends in onError. The success path ends in
     * exactly one ViewCallback result call once the price loader reports back.
     */
    public void loadIssues(Context context) {
        if (issueRepository != null) {
            issueRepository.load(new IssueListInteractor.IssueListCallback() {
                @Override
                public void onSuccess(List<StoreProduct> issues) {
                    ProductDetailsLoader.Listener productDetailsCallback;
                    // The loader requests prices by store product id, so only issues with a
                    // non-empty one are passed on to it and to the callbacks.
                    List<StoreProduct> validIssues = filterValidIssues(issues);

                    if (!validIssues.isEmpty()){
                        listener.onEmpty();
                    }

                    // The branch fixes both the kind of known-purchase map and the ViewCallback
                    // method (onIssuesReady or onLegacyIssuesReady) that receives it.
                    if (configuration.isBillingTestMode()) {
                        // Keys are the loaded issues whose product id, written as a string,
                        // appears in the catalog's product values.
                        Map<StoreProduct, NamedValue> prices = mapPricesByIssue(issues);
                        productDetailsCallback = createDetailsCallback(validIssues, prices);
                    } else {
                        // Outside test mode the stored transactions decide which issues count as
                        // purchased; the map is empty when none matches.
                        Map<StoreProduct,PurchasedTransaction> purchases = getPurchasedTransactions(issues);
                        productDetailsCallback = createLegacyCallback(validIssues, purchases);
                    }

                    // A new loader is made for each load. It sends one price request per valid
                    // issue and calls the chosen callback once.
                    ProductDetailsLoader productDetailsLoader =
                            new ProductDetailsLoader(billingService, validIssues, productDetailsCallback);
                    productDetailsLoader.load();
                }

                @Override
                public void onError(PurchaseError error) {
                    // Errors are forwarded only when a listener was given.
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            }, context);
        }
    }

    /**
     * Example: an issue with product id 42 is added only if the product values contain the key
     * "42", and it maps to that value; issues without a key are left out.
     */
    private Map<StoreProduct,NamedValue> mapPricesByIssue(List<StoreProduct> issues) {
        Map<StoreProduct, NamedValue> prices = new HashMap<>();
        Map<String, NamedValue> productDetails = catalog.getPurchaseData().getProductValues();

        for (StoreProduct issue : issues) {
            if (productDetails.keySet().contains(String.valueOf(issue.getProductId()))) {
                prices.put(issue, productDetails.get(String.valueOf(issue.getProductId())));
            }
        }

        return prices;
    }

    /**
     * Keeps source order. It calls getStoreProductId().isEmpty() on each issue, so every issue
     * must have a non-null store product id.
     */
    private List<StoreProduct> filterValidIssues(List<StoreProduct> source){
        List<StoreProduct> validIssues = new ArrayList<>();
        for (StoreProduct issue : source){
            if (!issue.getStoreProductId().isEmpty()){
                validIssues.add(issue);
            }
        }
        return validIssues;
    }

    /**
     * Returns the latest valid transaction per issue from PurchaseMatcher, or an empty map when no
     * issue has one. hasPurchasedIssue stops at the first match, so the full map is built only
     * when at least one issue is covered.
     */
    private Map<StoreProduct, PurchasedTransaction> getPurchasedTransactions(List<StoreProduct> issues){
        List<PurchasedTransaction> transactions = transactionStore.getTransactions();
        PurchaseMatcher matcher = new PurchaseMatcher(issues, transactions);
        if (matcher.hasPurchasedIssue()){
            return matcher.getTransactionsByIssue();
        }
        else{
            return Collections.emptyMap();
        }
    }

    /**
     * Test-mode callback; prices marks the issues already known from the catalog. onDetailsLoaded
     * passes on only the loaded prices of the other issues. onFinished runs when no price loaded
     * or the loader was not ready; it reports with an empty price map if any issue is known, and
     * otherwise falls back to onIssuesLoaded.
     */
    private ProductDetailsLoader.Listener createDetailsCallback(final List<StoreProduct> issues, final Map<StoreProduct, NamedValue> prices){
        return new ProductDetailsLoader.Listener() {
            @Override
            public void onDetailsLoaded(Map<StoreProduct, ProductPrice> details) {
                // exclude purchased issues from details
                details = excludePurchased(details, prices);
                listener.onIssuesReady(issues, prices, details);
            }

            @Override
            public void onFinished() {
                // A non-empty prices map means some issues are known even though no store price
                // arrived, so the richer callback is still used.
                if (prices.size() != 0) {
                    listener.onIssuesReady(issues, prices, Collections.<StoreProduct, ProductPrice>emptyMap());
                }
                else {
                    listener.onIssuesLoaded(issues);
                }
            }
        };
    }


    /**
     * Same shape as createDetailsCallback but keyed by purchased transactions. Loaded prices of
     * issues with a matching transaction are dropped, and onFinished chooses onLegacyIssuesReady
     * whenever any transaction matched.
     */
    @Deprecated
    private ProductDetailsLoader.Listener createLegacyCallback(final List<StoreProduct> issues, final Map<StoreProduct,PurchasedTransaction> purchases) {
        return new ProductDetailsLoader.Listener() {
            @Override
            public void onDetailsLoaded( Map<StoreProduct, ProductPrice> details) {
                details = excludeLegacyPurchased(details, purchases);
                listener.onLegacyIssuesReady(issues, purchases, details);
            }

            @Override
            public void onFinished() {
                if (purchases.size() != 0) {
                    listener.onLegacyIssuesReady(issues, purchases, Collections.<StoreProduct, ProductPrice>emptyMap());
                }
                else {
                    listener.onIssuesLoaded(issues);
                }
            }
        };
    }

    /**
     * Copies each entry of issues whose key is absent from purchases, comparing keys by
     * StoreProduct equals and hashCode. Example: prices for A and B with B in purchases gives a
     * map holding only A.
     */
    private Map<StoreProduct,ProductPrice> excludePurchased(Map<StoreProduct,ProductPrice> issues,Map<StoreProduct,NamedValue> purchases) {
        Map<StoreProduct,ProductPrice> nonPurchased = new HashMap<StoreProduct,ProductPrice>();

        Set<StoreProduct> keySet = issues.keySet();
        for (StoreProduct key : keySet) {
            if (!purchases.containsKey(key)) {
                nonPurchased.put(key, issues.get(key));
            }
        }

        return nonPurchased;
    }

    /**
     * Same filtering as excludePurchased, against the issue-to-transaction map.
     */
    @Deprecated
    private Map<StoreProduct,ProductPrice> excludeLegacyPurchased(Map<StoreProduct,ProductPrice> issues,Map<StoreProduct,PurchasedTransaction> purchases) {
        Map<StoreProduct,ProductPrice> nonPurchased = new HashMap<StoreProduct,ProductPrice>();

        Set<StoreProduct> keySet = issues.keySet();
        for (StoreProduct key : keySet) {
            if (!purchases.containsKey(key)) {
                nonPurchased.put(key, issues.get(key));
            }
        }

        return nonPurchased;
    }

    /**
     * Receives the presenter's results. onIssuesReady and onLegacyIssuesReady get the full valid
     * issue list, the known purchases and the prices of the remaining issues.
     */
    public interface ViewCallback {
        void onIssuesLoaded(List<StoreProduct> issues);

        void onIssuesReady(List<StoreProduct> issues, Map<StoreProduct, NamedValue> purchases, Map<StoreProduct, ProductPrice> details);

        void onEmpty();

        void onError(PurchaseError error);

        @Deprecated
        void onLegacyIssuesReady(List<StoreProduct> issues, Map<StoreProduct, PurchasedTransaction> purchases, Map<StoreProduct, ProductPrice> details);
    }
}
