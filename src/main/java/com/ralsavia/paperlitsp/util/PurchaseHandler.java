/*
 * Runs a consumption purchase for one issue and opens the issue's pages when the returned
 * transactions cover it. The constructor binds the billing service. startPurchase runs
 * ConsumptionIssueTask immediately when the service is connected; otherwise it records a pending
 * flag, and the connection callback acts on that flag once. onResult looks for a transaction that
 * lists the issue id and either navigates to page 0 with that transaction's tags or shows an error
 * toast.
 */
package com.ralsavia.paperlitsp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ralsavia.billing.services.BillingBinder;
import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.billing.tasks.ConsumptionIssueTask;
import com.ralsavia.paperlitcore.api.RalsaviaApi;
import com.ralsavia.paperlitcore.domain.PurchasedTransaction;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.reader.executor.TaskRunner;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

public class PurchaseHandler implements ConsumptionIssueTask.ResultCallback {

    /**
     * Package-private collaborators assigned through PurchaseHandlerFields; configuration goes to
     * the task, navigator is used on success, and errorNotifier is used for the error toast.
     */
    RalsaviaApi configuration;
    ReaderCallbacks navigator;
    TaskRunner errorNotifier;

    private FragmentActivity activity;
    private IssueModel issue;
    private BillingSPService billingService;
    private ServiceConnection serviceConnection;
    /**
     * True while a purchase request is waiting for the service connection.
     */
    private boolean purchasePending;

    public PurchaseHandler(FragmentActivity activity, IssueModel issue) {
        this.activity = activity;
        this.issue = issue;
        init();
    }

    private void init() {
        Injector.setDelegate(this);
        bindBillingService(activity);
    }

    //////////////////////////////
    ///     Billing Service    ///
    //////////////////////////////

    private void bindBillingService(Context context) {
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                BillingBinder billingBinder = (BillingBinder) binder;
                billingService = billingBinder.getService();
                // A request made before the connection arrived runs now; startPurchase clears the
                // flag before it does anything else.
                if (purchasePending) {
                    startPurchase();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }
        };
        BillingSPService.bind(context, serviceConnection);
    }

    public void startPurchase() {
        // Cleared first, so a request that actually runs leaves no pending state behind.
        purchasePending = false;
        if (billingService != null) {
            new ConsumptionIssueTask(
                    activity,
                    this,
                    configuration,
                    billingService,
                    issue.getTag(),
                    issue.getIssueId()
            ).execute();
        } else {
            markPending();
        }
    }

    private void markPending() {
        purchasePending = true;
    }

    @Override
    public void onResult(boolean result, PurchasedTransactionList transactions, String message) {
        PurchasedTransaction transaction = null;
        boolean success = false;
        // A false result counts as failure, and the transaction list is not read in that case.
        if (result) {
            // For example, issue id "123" matches the first transaction whose issue-id list
            // contains "123"; no match also counts as failure.
            transaction = findTransaction(issue.getIssueId(), transactions);
            success = transaction != null;
        }
        if (success) {
            navigator.onPagesSelected(
                    activity, issue, 0, transaction.getTags()
            );
        }
        else {
            showError();
        }
    }

    private void showError() {
        // The toast is created inside a task handed to errorNotifier rather than directly in
        // onResult.
        errorNotifier.execute(() ->
                Toast.makeText(
                        activity,
                        activity.getString(R.string.sp_something_wrong),
                        Toast.LENGTH_LONG
                ).show()
        );
    }

    private PurchasedTransaction findTransaction(String issueId, PurchasedTransactionList transactionList) {
        // The first matching transaction wins; null is returned when none matches.
        for (PurchasedTransaction transaction : transactionList.getTransactions()) {
            if (transaction.getIssueIds().contains(issueId)) {
                return transaction;
            }
        }
        return null;
    }
}
