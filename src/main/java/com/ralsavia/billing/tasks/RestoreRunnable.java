/*
 * Restores the user's purchases page by page and reports the merged list to the billing service.
 * The constructor calls BillingInjector.inject to fill client and syncController. start hands the
 * runnable to syncController, and run drives a PaginatedApiCaller whose RestoreListener fetches
 * each page through loadPurchasesFromContext and collects the results. Unlike the consumption
 * sync, no progress is reported.
 */
package com.ralsavia.billing.tasks;

import android.content.Context;
import android.os.Binder;

import com.ralsavia.billing.services.BillingBinder;
import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.paperlitcore.api.ApiException;
import com.ralsavia.paperlitcore.api.PaginatedApiCaller;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.paging.PagedSource;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;
import com.ralsavia.reader.executor.TaskDispatcher;

import java.io.IOException;

public class RestoreRunnable implements Runnable {

    RalsaviaService client;
    TaskDispatcher syncController;
    private final Context context;
    private final BillingBinder billingBinder;

    public RestoreRunnable(Context context, Binder billingService) {
        this.context = context;
        this.billingBinder = (BillingBinder)billingService;

        // start dereferences syncController and fetchPage uses client, so both need to be set by
        // this call.
        com.ralsavia.billing.BillingInjector.inject(this);
    }

    @Override
    public void run() {
        restoreTransactions();
    }

    private void restoreTransactions() {
        PagedSource<PurchasedTransactionList> restoreListener = new RestoreListener();
        PaginatedApiCaller<PurchasedTransactionList> apiCaller = new PaginatedApiCaller<>(restoreListener);
        apiCaller.start();
    }

    private void reportResult(boolean success, PurchasedTransactionList transactions, String error) {
        BillingSPService service = billingBinder.getService();
        if (service != null) {
            // The status is set only while a service is attached, and the same two calls are made
            // for success and for failure.
            service.setSynchroStatus(2);
            service.onTransactionsSynchronized(success, transactions, error, null, null);
        }
    }

    public void start() {
        // run executes wherever the dispatcher schedules it, not on the caller's thread.
        syncController.execute(this);
    }

    private class RestoreListener implements PagedSource<PurchasedTransactionList> {

        private PurchasedTransactionList transactions;

        @Override
        public void onPageLoaded(final PurchasedTransactionList chunk, int pageIndex, int totalPages,
                int progress) {

            // The first chunk becomes the accumulator, and later chunks are appended to it.
            if (transactions == null) {
                transactions = chunk;
            } else {
                transactions.addAll(chunk);
            }
        }

        @Override
        public PurchasedTransactionList fetchPage(int page) throws IOException, ApiException {
            return client.loadPurchasesFromContext((Context) context, page);
        }

        @Override
        public void onError(final Exception exception) {
            final String error = exception.getMessage();
            // A list that was only partly loaded is reported, with success false, together with
            // the exception message.
            reportResult(false, transactions, error);
        }

        @Override
        public void onComplete() {
            reportResult(true, transactions, null);
        }
    }
}
