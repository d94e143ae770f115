/*
 * Checks a purchase by token off the main thread. It calls client.restorePurchases with the
 * activity and the token, then hands the outcome and the same token to the billing service's
 * onTransactionResult. An exception of any kind becomes success false, with null transactions and
 * the exception message as the error.
 */
package com.ralsavia.billing.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Binder;
import android.util.Log;

import com.ralsavia.billing.services.BillingBinder;
import com.ralsavia.paperlitcore.api.ApiException;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;

import java.io.IOException;

public class TransactionResultTask extends AsyncTask<Void, Void, Void> {
    /** DEPENDENCIES */
    private final Activity activity;
    private final RalsaviaService client;
    private final BillingBinder billingBinder;
    private final String token;

    public TransactionResultTask(Activity activity, RalsaviaService client, Binder billingService, String token) {
        this.activity = activity;
        this.client = client;
        // The binder has to be a BillingBinder; any other Binder throws ClassCastException here.
        this.billingBinder = (BillingBinder)billingService;
        this.token = token;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        checkTransaction();
        return null;
    }

    private void checkTransaction() {
        boolean success = true;
        String error = null;
        PurchasedTransactionList transactions = null;
        try {
            transactions = loadTransactions();
        } catch (final Exception e) {
            success = false;
            Log.e("Ralsavia", "BillingService.checkTransactionResult - " + e.getMessage());
            error = e.getMessage();
        }

        // Reached once per execution on the worker thread, whether loading succeeded or failed.
        deliverResult(success, transactions, error);
    }

    private PurchasedTransactionList loadTransactions() throws IOException, ApiException {
            return client.restorePurchases(activity, token);
    }

    private void deliverResult(boolean success, PurchasedTransactionList transactions, String error) {
        // The token goes back with the result so the service receives the value this check was
        // made for.
        billingBinder.getService().onTransactionResult(success, transactions, error, token);
    }
}
