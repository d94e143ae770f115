/*
 * Starts the Play purchase flow for one product off the main thread. It asks the billing service
 * for a buy intent that carries the developer payload. If one comes back, it launches it from the
 * activity held by BillingSPService; otherwise, or on any exception, it tells that service the
 * request failed.
 */
package com.ralsavia.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.ralsavia.billing.services.BillingSPService;

public class PurchaseRequestTask extends AsyncTask {

    private final String productId;
    private final String itemType;
    private final BillingSPService spService;
    private final IInAppBillingService service;
    private final String packageName;
    private final String developerPayload;

    public PurchaseRequestTask(String productId, String itemType,
            IInAppBillingService service, String packageName, BillingSPService spService, String developerPayload) {
        this.productId = productId;
        this.itemType = itemType;
        this.service = service;
        this.packageName = packageName;
        this.spService = spService;
        this.developerPayload = developerPayload;
    }

    protected Void startPurchase(Void... productIdentifiers) {
    	
        try {
            Bundle buyIntentBundle = this.service.getBuyIntent(3, this.packageName, this.productId, this.itemType, this.developerPayload);
            PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent != null) {
                Activity ctx = this.spService.getActivity();
                // With no current activity, nothing is launched and no failure is reported.
                if (ctx != null) {
                    // The result comes back to that activity's onActivityResult under request code
                    // 1408, which sets it apart from the activity's other results.
                    ctx.startIntentSenderForResult(pendingIntent.getIntentSender(), 1408, new Intent(), 0, 0, 0);
                }
            } else {
                // The store refused the buy (its response code says why): the purchase failed.
                this.spService.onPurchaseRequestFailed();
            }
        } catch (Exception e) {
            Log.w("ReaderApp", "PPPlayPurchaseRequest.execute - exception starting purchase request: ", e);
            // A null service or a null bundle also ends up here, as a NullPointerException.
            this.spService.onPurchaseRequestFailed();
        }
        
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return startPurchase((Void[]) params);
    }
}
