/*
 * Requests a subscription ("subs") price for each issue's store product id and gathers the answers
 * into one map keyed by issue. A count of finished requests, successful or failed, triggers a
 * single listener call when it reaches the number of issues. That call is onDetailsLoaded if at
 * least one price arrived, and onFinished otherwise. onFinished is also called at once when there
 * is no billing service or no issue.
 */
package com.ralsavia.paperlitsp.presentation;

import com.ralsavia.billing.PriceListener;
import com.ralsavia.billing.ProductPrice;
import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.paperlitcore.domain.StoreProduct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the subscription prices of the given products and reports them to the listener
 * once every request has finished.
 */
public class ProductDetailsLoader {

    private final List<StoreProduct> issues;
    private final BillingSPService billingService;
    private final Listener listener;
    /**
     * Filled by the price callbacks; failed requests leave no entry.
     */
    private Map<StoreProduct, ProductPrice> details;
    /**
     * Reset by load(). It counts both outcomes, so a failed request still lets the total be
     * reached.
     */
    private volatile int loadedCount = 0;
    private int totalCount = 0;

    public ProductDetailsLoader(BillingSPService billingService, List<StoreProduct> issues, Listener listener) {
        this.billingService = billingService;
        this.issues = issues;
        this.listener = listener;
        this.details = new HashMap<>();
    }

    private boolean isNotReady(){
        return billingService == null || issues == null || issues.size() == 0;
    }

    public void load() {
        if(isNotReady()){
            if (listener != null) {
                listener.onFinished();
            }
            return;
        }

        loadedCount = 0;
        // Example: with three issues and one failure, loadedCount goes 1, 2, 3, and the third
        // answer calls notifyListener with a two-entry map.
        totalCount = issues.size();
        for (int i = 0; i < totalCount; i++) {
            requestDetails(issues.get(i));
        }
    }

    private void requestDetails(final StoreProduct product) {
        billingService.requestProductPrice(product.getStoreProductId(), "subs", new PriceListener() {
            @Override
            public void onPriceLoaded(String s, ProductPrice productPrice) {
                details.put(product, productPrice);
                countLoaded();
            }

            @Override
            public void onPriceFailed() {
                countLoaded();
            }

            private void countLoaded() {
                loadedCount++;
                if (loadedCount == totalCount) {
                    notifyListener();
                }
            }
        });
    }

    private void notifyListener() {
        if (listener != null) {
            // An empty map means every request failed, so the listener is told it finished without
            // details.
            if (details != null && details.size() > 0){
                listener.onDetailsLoaded(details);
            }
            else{
                listener.onFinished();
            }
        }
    }

    public interface Listener {
        void onDetailsLoaded(Map<StoreProduct, ProductPrice> details);
        void onFinished();
    }

}
