/*
 * Sets BillingRestorer's two package-private store fields from outside the class; restore needs
 * both, billingClient to read and restoreCallback to receive.
 */
package com.ralsavia.paperlitsp.app.services;

import com.ralsavia.billing.storage.TransactionStore;

public final class BillingRestorerInjector {

    public static void setBillingClient(BillingRestorer receiver, TransactionStore billingClient) {
        receiver.billingClient = billingClient;
    }

    public static void setRestoreCallback(BillingRestorer receiver, com.ralsavia.billing.TransactionStore restoreCallback) {
        receiver.restoreCallback = restoreCallback;
    }
}
