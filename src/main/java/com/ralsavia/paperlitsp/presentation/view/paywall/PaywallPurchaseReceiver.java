/*
 * Handles the single broadcast that reports a billing transaction's outcome for one paywall. Issue
 * details are copied from the model when the receiver is built. On receipt it unregisters itself
 * from the local broadcast manager, so one registration yields at most one callback. If the extras
 * flag a successful transaction, it re-broadcasts them as a purchase-completed intent and then
 * reports the purchase to analytics. The listener's onTransactionFinished runs on every receipt,
 * whether the transaction succeeded, failed or carried no extras.
 */
package com.ralsavia.paperlitsp.presentation.view.paywall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.tracking.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class PaywallPurchaseReceiver extends BroadcastReceiver {

    private final PaywallListener paywallListener;
    private final EventTracker analytics;

    /**
     * With a null model these defaults stay in place: issueId and publicationId null, issueName
     * and purchaseContext empty, productId 0. They then flow into the broadcast extras and
     * analytics calls as they are.
     */
    private String issueId = null;
    private String publicationId = null;
    private String issueName = "";
    private int productId = 0;
    private String purchaseContext = "";

    public PaywallPurchaseReceiver(final PaywallListener paywallListener, @Nullable final PaywallModel model, final EventTracker analytics) {
        this.paywallListener = paywallListener;
        this.analytics = analytics;

        if (model != null) {
            issueId = model.getIssueId();
            publicationId = model.getPublicationId();
            productId = model.getProductId();
            issueName = model.getIssueName();
            purchaseContext = model.getPurchaseContext();
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Unregister the receiver
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing key or a false flag skips both the re-broadcast and analytics. The
            // broadcast runs first and adds issue keys to the same bundle, but the analytics step
            // reads only the BillingService keys, so the order does not change what is tracked.
            if (extras.containsKey("BillingService.transactionResult") && extras.getBoolean("BillingService.transactionResult")) {
                broadcastPurchaseCompleted(context, extras);
                handlePurchaseResult(extras);
            }
        }
        // Reached for successful, failed and extras-less intents alike, so the listener cannot
        // tell the outcomes apart from this call.
        paywallListener.onTransactionFinished();
    }

    private void handlePurchaseResult(Bundle bundle) {
        // Null when the receipt is absent or cannot be parsed; analytics is still fired, with a
        // null order id.
        final String orderId = extractOrderId(bundle.getString("BillingService.receipt"));
        // This local shadows the int productId field: it is the store's product id string, not the
        // model's numeric id.
        final String productId = bundle.getString("BillingService.storeProdId");
        final String price = bundle.getString("BillingService.price");
        final String type = bundle.getString("BillingService.transactionProdType");

        // Fire analytics
        if (type != null) {
            // Subscription
            if (type.equals("subs") || type.equals("subscription")) {
                // Used only for the types "subs" and "subscription"; a null type skips analytics
                // entirely.
                analytics.trackShare(productId, this.issueName, "subs", price, "", orderId);
            }
            // In-App
            else {
                // Any other non-null type lands here, for example "inapp" or an unrecognised
                // value, and is reported with the model's purchaseContext.
                analytics.trackPurchase(productId, this.issueName, "inapp", price, "", orderId, this.purchaseContext);
            }
        }
    }

    /**
     * Broadcast purchase completed, adding the issue details for InApp purchases
     *
     * @param context Context
     * @param extras  Extras
     */
    private void broadcastPurchaseCompleted(Context context, Bundle extras) {
        // With a null context nothing is broadcast, though analytics still runs afterwards.
        if (context != null) {
            Intent purchaseBroadcastIntent = new Intent("PaywallTransactionUpdatedReceiver.purchasedCompleted");
            // Only the exact type "inapp" gets the issue keys. Analytics counts every
            // non-subscription type as in-app, so a type such as "consumable" is tracked as a
            // purchase but broadcast without issue details.
            if (isInAppPurchase(extras)) {
                extras.putString("PaywallTransactionUpdatedReceiver.issuePurchasedPublicationId", publicationId);
                extras.putString("PaywallTransactionUpdatedReceiver.issuePurchasedIssueId", issueId);
                extras.putInt("PaywallTransactionUpdatedReceiver.issuePurchasedProductId", productId);
            }

            // The outgoing intent carries the original BillingService extras as well as any issue
            // keys added above.
            purchaseBroadcastIntent.putExtras(extras);
            LocalBroadcastManager.getInstance(context).sendBroadcast(purchaseBroadcastIntent);
        }
    }

    /**
     * Check if the transaction is of in-app type
     *
     * @param extras Bundle
     * @return true if in app transaction, false otherwise
     */
    private boolean isInAppPurchase(Bundle extras) {
        String transactionProductType = extras.getString("BillingService.transactionProdType");
        return transactionProductType != null && transactionProductType.equals("inapp");
    }

    /**
     * Reads the "orderId" member of the receipt JSON. A null receipt returns null without parsing.
     * Malformed JSON, or a receipt without orderId (getString throws JSONException), prints the
     * stack trace and also returns null.
     */
    private String extractOrderId(String receiptJson) {
        String orderId = null;

        if (receiptJson != null) {
            try {
                JSONObject receipt = new JSONObject(receiptJson);
                orderId = receipt.getString("orderId");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        return orderId;
    }
}
