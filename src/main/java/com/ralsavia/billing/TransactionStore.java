/*
 * Saves and loads the full list of purchased transactions as one unit.
 */
package com.ralsavia.billing;

import com.ralsavia.paperlitcore.domain.PurchasedTransaction;

import java.util.List;

public interface TransactionStore {

    void saveTransactions(List<PurchasedTransaction> transactions);

    List<PurchasedTransaction> loadTransactions();

}
