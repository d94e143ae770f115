/*
 * Pulls the user's purchases page by page through PaginatedApiCaller, merges the pages into one
 * list and reports the result to the billing service reached through the bound binder. The inner
 * SyncListener supplies each page by calling loadPurchasesFromActivity. It also receives every
 * loaded page and the final error or completion. Progress, failure and finish are passed on to the
 * optional ProgressListener.
 */
package com.ralsavia.billing.tasks;

import android.app.Activity;
import android.os.Binder;

import com.ralsavia.billing.services.BillingBinder;
import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.billing.services.ProgressListener;
import com.ralsavia.paperlitcore.api.ApiException;
import com.ralsavia.paperlitcore.api.PaginatedApiCaller;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.paging.PagedSource;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;

import java.io.IOException;

public class ConsumptionSyncRunnable implements Runnable {

    private final Activity activity;
    private final RalsaviaService client;
    private final BillingBinder billingBinder;
    private final ProgressListener listener;

    public ConsumptionSyncRunnable(Activity activity, RalsaviaService client, Binder billingService, ProgressListener listener) {
        this.activity = activity;
        this.client = client;
        // The binder has to be a BillingBinder; any other Binder throws ClassCastException here.
        this.billingBinder = (BillingBinder)billingService;
        this.listener = listener;
    }

    @Override
    public void run() {
        syncConsumptions();
    }

    private void syncConsumptions() {

        PagedSource<PurchasedTransactionList> restoreListener = new SyncListener(activity);
        // A fresh listener is made for each sync, so its collected list is never shared between
        // runs.
        PaginatedApiCaller<PurchasedTransactionList> apiCaller = new PaginatedApiCaller<>(restoreListener);
        apiCaller.start();
    }

    private void reportResult(boolean success, PurchasedTransactionList transactions, String error) {
        BillingSPService service = billingBinder.getService();
        // When no service is attached to the binder, the result is dropped.
        if (service != null) {
            service.onTransactionsSynchronized(success, transactions, error, null, null);
        }
    }

    private class SyncListener implements PagedSource<PurchasedTransactionList> {

        private final Activity activity;
        /**
         * The first page's list object becomes the accumulator, and later pages are appended to
         * it. It stays null until a page arrives, so an error before any page reports null
         * transactions.
         */
        private PurchasedTransactionList transactions;

        SyncListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageLoaded(final PurchasedTransactionList chunk, int pageIndex, int totalPages,
                int progress) {

            if (transactions == null) {
                transactions = chunk;
            } else {
                transactions.addAll(chunk);
            }

            if (listener != null) {
                // The listener gets the page total and the progress value exactly as
                // PaginatedApiCaller passed them.
                listener.onProgress(totalPages, progress);
            }
        }

        @Override
        public PurchasedTransactionList fetchPage(int page) throws IOException, ApiException {
            return client.loadPurchasesFromActivity(activity, page);
        }

        @Override
        public void onError(final Exception exception) {
            // On both the error and the completion path, the synchro status is set before the
            // result is reported.
            billingBinder.getService().setSynchroStatus(1);

            final String error = exception.getMessage();
            // Pages loaded before the failure are still delivered, with success false.
            reportResult(false, transactions, error);

            if (listener != null) {
                listener.onFailure(error);
            }
        }

        @Override
        public void onComplete() {
            billingBinder.getService().setSynchroStatus(1);
            // If no page was ever loaded, transactions is still null here.
            reportResult(true, transactions, null);
            if (listener != null) {
                listener.onFinished();
            }
        }
    }
}
