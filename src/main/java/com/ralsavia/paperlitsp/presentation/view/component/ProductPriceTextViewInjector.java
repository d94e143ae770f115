/*
 * Static setters that each store one value into a package-private field of a ProductPriceTextView.
 * They make no checks, so a null value is stored as it is and a null target throws. Each call
 * replaces only its own field, so the calls can come in any order.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.catalog.PublicationRepository;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;

/**
 * Sets the package-private fields of ProductPriceTextView from the component.
 */
public final class ProductPriceTextViewInjector {

    public static void setDataManager(ProductPriceTextView target, PublicationRepository dataManager) {
        target.dataManager = dataManager;
    }

    public static void setConfig(ProductPriceTextView target, AppConfiguration config) {
        target.config = config;
    }

    public static void setLocalBroadcastManager(ProductPriceTextView target, LocalBroadcastManager localBroadcastManager) {
        // Nothing here registers a receiver; the manager is only stored for the view's own code.
        target.localBroadcastManager = localBroadcastManager;
    }

    public static void setBillingHelper(ProductPriceTextView target, IssueStatusUpdater billingHelper) {
        target.billingHelper = billingHelper;
    }
}
