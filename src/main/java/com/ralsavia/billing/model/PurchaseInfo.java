/*
 * Immutable record that BillingSPService.purchase creates and hands to the Play billing helper
 * with the product id. It comes back with the flow's result in onPurchaseResult, which reads all
 * three fields to report the outcome.
 */
package com.ralsavia.billing.model;

/**
 * What a purchase was started for: the store product, the issue it unlocks (none for a
 * subscription) and the billing item type ("inapp" or "subs").
 */
public class PurchaseInfo {

    private final String productId;
    private final String issueId;
    private final String itemType;

    public PurchaseInfo(String productId, String issueId, String itemType) {
        this.productId = productId;
        this.issueId = issueId;
        this.itemType = itemType;
    }

    public String getProductId() {
        return productId;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getItemType() {
        return itemType;
    }
}
