/*
 * Holds the current parsed purchase data and refreshes it when a billing update broadcast arrives.
 * The single instance parses the stored billing info and JSON when it is created. onReceive saves
 * the new JSON from the intent, reparses it and announces the change with a local broadcast, so
 * listeners can then read getPurchaseData.
 */
package com.ralsavia.paperlitsp.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.paperlitcore.service.BillingFileStore;
import com.ralsavia.paperlitcore.service.BillingParser;
import com.ralsavia.paperlitcore.value.PurchaseData;

public class BillingUpdateReceiver extends BroadcastReceiver {

    private static BillingUpdateReceiver instance = null;
    private final BillingParser dataService;

    private BillingFileStore billingService;
    private PurchaseData purchaseData;
    private Context context;

    /**
     * Creates the instance lazily with a double check. The context and store are used only by the
     * first call; later calls return the existing instance and ignore their arguments.
     */
    public static BillingUpdateReceiver getInstance(Context context, BillingFileStore billingService) {
        if (instance == null) {
            synchronized (BillingUpdateReceiver.class) {
                if (instance == null) {
                    instance = new BillingUpdateReceiver(context, billingService);
                }
            }
        }
        return instance;
    }

    private BillingUpdateReceiver(Context context, BillingFileStore billingService) {
        this.context = context;
        this.billingService = billingService;
        dataService = new BillingParser();
        // Starts from the stored JSON, so purchase data is available before any update broadcast.
        purchaseData =
                dataService.parseBilling(
                        billingService.getBillingInfo(), billingService.loadBillingJson());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The JSON is saved before it is parsed, so the next constructor run reads the same data
        // this update applies.
        billingService.saveBillingJson(
                intent.getStringExtra("FirebaseDatabaseService.updateDataIntent"));
        purchaseData =
                dataService.parseBilling(
                        billingService.getBillingInfo(),
                        intent.getStringExtra("FirebaseDatabaseService.updateDataIntent"));
        notifyBillingUpdated();
    }

    private void notifyBillingUpdated() {
        // Sent through LocalBroadcastManager, so only receivers in this process see it; it uses
        // the context kept at creation, not the one passed to onReceive.
        Intent intent = new Intent("FirebaseBillingReceiver.updateIntent");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public PurchaseData getPurchaseData() {
        return purchaseData;
    }
}
