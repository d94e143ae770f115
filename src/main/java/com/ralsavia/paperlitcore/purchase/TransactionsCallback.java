/*
 * Receives the loaded transactions as StoreProduct values; failures arrive through the inherited
 * onFailure.
 */
package com.ralsavia.paperlitcore.purchase;

import com.ralsavia.paperlitcore.domain.StoreProduct;

import java.util.List;

public interface TransactionsCallback extends PurchaseManager.ResultCallback{

    void onTransactions(List<StoreProduct> allTransactions);

}
