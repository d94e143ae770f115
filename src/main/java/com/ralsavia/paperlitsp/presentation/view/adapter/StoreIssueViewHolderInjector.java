/*
 * Static setters that assign StoreIssueViewHolder's package-private dependency fields. The class
 * must stay in the holder's package for those assignments to compile.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;

public final class StoreIssueViewHolderInjector {
    public static void setFeatureFlags(
            StoreIssueViewHolder receiver, AppConfiguration featureFlags) {
        receiver.featureFlags = featureFlags;
    }

    public static void setPurchaseStatus(
            StoreIssueViewHolder receiver, PurchaseManager purchaseStatus) {
        receiver.purchaseStatus = purchaseStatus;
    }
}
