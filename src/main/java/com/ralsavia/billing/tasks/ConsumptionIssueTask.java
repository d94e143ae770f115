/*
 * Runs one purchase lookup for a key and issue key off the main thread. It hands the outcome to
 * two receivers: first the caller's ResultCallback, then the BillingSPService. Both calls are made
 * inside doInBackground, not in onPostExecute, so both run on the worker thread.
 */
package com.ralsavia.billing.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;

public class ConsumptionIssueTask extends AsyncTask<Void, Void, Void> {
    /** DEPENDENCIES */
    private final Context context;
    private ResultCallback callback;
    private final RalsaviaService transactionSource;
    private final BillingSPService billingService;
    private final String key;
    private final String issueKey;

    public interface ResultCallback {
        void onResult(boolean success, PurchasedTransactionList result, String error);
    }

    public ConsumptionIssueTask(Context context, ResultCallback callback, RalsaviaService transactionSource,
            BillingSPService billingService, String key, String issueKey) {
        this.context = context;
        this.callback = callback;
        this.transactionSource = transactionSource;
        this.billingService = billingService;
        this.key = key;
        this.issueKey = issueKey;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        fetchTransactions();
        return null;
    }

    private void fetchTransactions() {
        // success starts true and flips only when loadPurchasesForUser throws. In that case
        // transactions stays null and the exception message becomes the error.
        boolean result = true;
        String errorMessage = null;
        PurchasedTransactionList transactions = null;
        try {
            transactions = transactionSource.loadPurchasesForUser(context, key, issueKey);
        } catch (final Exception e) {
            result = false;
            Log.e("Ralsavia",
                    "BillingService.requestConsumptionIssueTransactions - " + e.getMessage());
            errorMessage = e.getMessage();
        }
        // The callback runs before the service is told, so an exception thrown from the callback
        // skips reportResult.
        callback.onResult(result, transactions, errorMessage);
        reportResult(result, errorMessage, transactions);
    }

    private void reportResult(boolean success, String error, PurchasedTransactionList transactions) {
        // Only success, transactions and error vary from call to call; the remaining arguments are
        // the same constants every time.
        billingService.onTransactionsReceived(success, transactions, error, null,
                "subs", null, "", null);
    }
}
