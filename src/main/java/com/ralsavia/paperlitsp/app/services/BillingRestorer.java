/*
 * Moves saved transactions from billingClient to restoreCallback. restore copies the set into a
 * list, passes it on only when non-empty, and then empties billingClient.
 */
package com.ralsavia.paperlitsp.app.services;

import com.ralsavia.billing.storage.TransactionStore;
import com.ralsavia.paperlitsp.util.Injector;

import java.util.ArrayList;
import java.util.Set;

public class BillingRestorer {

    TransactionStore billingClient;
    com.ralsavia.billing.TransactionStore restoreCallback;

    public BillingRestorer() {
        Injector.inject(this);
    }

    public void restore() {
        Set transactions = billingClient.getTransactions();
        if (!transactions.isEmpty()) {
            restoreCallback.saveTransactions(new ArrayList(transactions));
        }
        // Runs even when the set was empty, so billingClient is cleared on every call.
        billingClient.clearTransactions();
    }
}
