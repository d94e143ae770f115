/*
 * Callbacks that billing requests call with purchase results and pages of owned items; the string
 * processOwnedItems returns is the next page token, and null ends the paging.
 */
package com.ralsavia.billing;

import android.os.Bundle;

import com.ralsavia.billing.model.PurchaseInfo;

public interface BillingListener {

    void onPurchaseResult(int responseCode, String purchaseData,
            String dataSignature, PurchaseInfo purchaseInfo);

    String processOwnedItems(Bundle ownedItems, String billingType, String productId);

    void onQueriedTypes(String[] billingTypes);

    void onOwnedItemsComplete();
}
