/*
 * Runs a purchase restore for the side menu. restore shows progress, listens on a local broadcast
 * for updated transactions, starts the restore on the billing service and starts a watchdog.
 * Whichever comes first ends the wait. A transactionsUpdated broadcast stops the timer and reports
 * how many transactions the billing manager now holds; watchdog expiry reports a plain completion
 * message instead. Both paths hide the progress and unregister the receiver, and cancel stops the
 * timer and unregisters for callers that are detaching.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.SideMenuView;
import com.ralsavia.paperlitsp.util.Watchdog;

public class RestoreHandler implements Watchdog.WatchdogListener {

    private final LocalBroadcastManager broadcastManager;
    private BillingManager billingConnector;

    private Activity activity;
    private SideMenuView view;
    private Watchdog timer;

    /**
     * One receiver instance is registered and unregistered, which keeps both calls matched to the
     * same object.
     */
    private BroadcastReceiver restoreReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onTransactionsUpdated(context);
        }
    };

    public RestoreHandler(LocalBroadcastManager broadcastManager, BillingManager billing) {
        this.broadcastManager = broadcastManager;
        this.billingConnector = billing;
    }

    /**
     * Restores the user's transactions.
     */
    public void restore(Activity activity, SideMenuView view, BillingSPService service, String action) {
        // The activity and view are kept so the result handlers can show the message and hide
        // progress later.
        this.activity = activity;
        this.view = view;
        showProgress(view);
        // The receiver is registered before restorePurchases so that a broadcast sent during the
        // call is not missed.
        registerReceiver();
        if (service != null) {
            service.restorePurchases(activity.getBaseContext(), null, action);
        }
        startTimer();
    }

    private void showProgress(SideMenuView view) {
        if (view != null) {
            view.setLoadingVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (view != null) {
            view.setLoadingVisibility(View.GONE);
        }
    }

    private void startTimer() {
        // stops waiting for restored transactions after the timeout
        timer = new Watchdog(5000L);
        timer.addListener(this);
        timer.start();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.removeListener(this);
        }
        timer = null;
    }

    private void onTransactionsUpdated(Context context) {
        stopTimer();
        hideProgress();
        unregisterReceiver();
        String message = context.getString(R.string.sp_restore_completed_message);
        // The format string gets the billing manager's current transaction count as its one
        // argument.
        String result = String.format(message, billingConnector.getTransactions().size());
        // The snackbar is anchored to the activity's content view, so restore must have set the
        // activity beforehand.
        Snackbar.make(activity.findViewById(android.R.id.content),
                result, Snackbar.LENGTH_LONG).show();
    }

    private void onRestoreCompleted() {
        hideProgress();
        String message = activity.getString(R.string.sp_restore_completed_title);
        unregisterReceiver();
        Snackbar.make(activity.findViewById(android.R.id.content),
                message, Snackbar.LENGTH_LONG).show();
    }

    private void registerReceiver() {
        broadcastManager.registerReceiver(restoreReceiver, new IntentFilter("BillingService.transactionsUpdated"));
    }

    private void unregisterReceiver() {
        broadcastManager.unregisterReceiver(restoreReceiver);
    }

    @Override
    public void onExpired(Watchdog watchdog) {
        onRestoreCompleted();
    }

    /**
     * Cleans all resources.
     */
    public void cancel() {
        stopTimer();
        unregisterReceiver();
    }
}
