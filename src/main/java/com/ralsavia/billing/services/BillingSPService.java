/*
 * Runs as an Android service that screens start or bind. onCreate fills its dependencies through
 * BillingInjector, builds the Play helper and binds the Play billing service, whose connection
 * callbacks hand the helper its interface. A purchase goes from purchase through the helper to
 * onActivityResult, back to onPurchaseResult, then to a background receipt check and finally to
 * onTransactionsReceived, which stores and broadcasts. Owned items are gathered page by page in
 * ownedTransactions and committed in onOwnedItemsComplete. Backend work runs in tasks that get the
 * binder; the synchronisation and redeem callbacks store what they are given, and synchroStatus,
 * requestTypes and restoreListener decide which broadcasts go out and which listener is told.
 */
package com.ralsavia.billing.services;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.ralsavia.billing.BillingConstants;
import com.ralsavia.billing.BillingInjector;
import com.ralsavia.billing.BillingListener;
import com.ralsavia.billing.PlayBillingHelper;
import com.ralsavia.billing.PriceListener;
import com.ralsavia.billing.model.PurchaseInfo;
import com.ralsavia.billing.tasks.ConsumptionSyncRunnable;
import com.ralsavia.billing.tasks.RestoreRunnable;
import com.ralsavia.billing.tasks.TransactionResultTask;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.domain.PurchasedTransaction;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.tracking.EventTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The app's billing service: it binds Google Play's in-app billing service (API 3) for purchases,
 * owned items and prices, has each store receipt verified by the backend, synchronises, restores
 * and redeems purchases through the backend, keeps the resulting transactions in the
 * BillingManager and reports every outcome as a local broadcast.
 */
public class BillingSPService extends Service implements BillingListener {

    private static final String TAG = "ReaderApp";
    /**
     * onActivityResult handles only results with this code and ignores all others.
     */
    private static final int PURCHASE_REQUEST_CODE = 1408;

    /**
     * These three fields are package-private so that BillingSPServiceInjector can set them;
     * onCreate needs libraryAccess as soon as BillingInjector.inject returns.
     */
    BillingManager billingService;
    EventTracker downloadManager;
    TaskDispatcher libraryAccess;

    /**
     * One binder for the service's lifetime, returned to every bound client and handed to the
     * tasks the service creates.
     */
    private final BillingBinder binder = new BillingBinder(this);
    private PlayBillingHelper helper;
    private Activity activity;
    private RalsaviaService commands;
    /**
     * Set from outside through setSynchroStatus and read only in onTransactionsSynchronized.
     */
    private int synchroStatus;
    private int[] requestTypes;
    /**
     * Held from restorePurchases until a status-2 synchronisation without its own listener answers
     * it. It is then cleared, so it is answered only once; a second restore before that replaces
     * it.
     */
    private ProgressListener restoreListener;
    /**
     * Verified transactions gathered across owned-item pages; guarded by its own monitor because
     * onOwnedItemsComplete drains it.
     */
    private final List<PurchasedTransaction> ownedTransactions = new ArrayList<>();

    private final ServiceConnection playConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the raw binder to the Play billing interface; helper is already set,
            // because onCreate creates it before binding.
            helper.connect(IInAppBillingService.Stub.asInterface(service), getPackageName());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            helper.disconnect();
        }
    };

    public static void startService(Context context) {
        // A started service keeps running after its clients unbind, unlike one created only
        // through bind.
        context.startService(new Intent(context, BillingSPService.class));
    }

    public static boolean bind(Context context, ServiceConnection connection) {
        // BIND_AUTO_CREATE creates the service if it is not running; the result tells whether the
        // bind was accepted.
        return context.bindService(new Intent(context, BillingSPService.class), connection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because the helper built on the next line takes libraryAccess, which
        // this injection sets.
        BillingInjector.inject(this);
        helper = new PlayBillingHelper(this, this, this, libraryAccess);
        Intent playIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Android refuses to bind a service from an implicit intent, so the Play Store package is
        // named.
        playIntent.setPackage("com.android.vending");
        bindService(playIntent, playConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Android does not call onServiceDisconnected for an explicit unbind, so the helper is
        // disconnected here first.
        helper.disconnect();
        unbindService(playConnection);
        super.onDestroy();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The activity that purchase flows start from and results return to.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCommands(RalsaviaService commands) {
        this.commands = commands;
    }

    /**
     * Forgets the activity and the backend client handed in by the bound screen.
     */
    public void release() {
        // After this, processOwnedItems skips verification, a purchase verification throws and is
        // reported as failed, and new tasks receive null for both values.
        activity = null;
        commands = null;
    }

    public void setSynchroStatus(int synchroStatus) {
        this.synchroStatus = synchroStatus;
    }

    /**
     * The kinds of synchronisation (the status a sync sets: 1 consumptions, 2 restore) whose
     * result is broadcast as a transactions update; none set means every kind.
     */
    public void setRequestTypes(int[] requestTypes) {
        this.requestTypes = requestTypes;
    }

    // ---- Purchases through Google Play ----

    public void purchase(String productId, String issueId, String itemType) {
        // The info travels with the flow and returns in onPurchaseResult, so the result can be
        // reported with its issue and item type.
        helper.launchPurchase(productId, new PurchaseInfo(productId, issueId, itemType));
    }

    /**
     * Takes the purchase flow's result (request code 1408). A flow without purchase data, as a
     * cancelled one, ends the purchase as failed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return;
        }
        // Either a null intent or a missing extra gives null here.
        String purchaseData = data != null ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
        if (purchaseData == null) {
            onPurchaseRequestFailed();
            return;
        }
        // The helper gets the raw response code and the signature, which is null if that extra is
        // missing.
        helper.onPurchaseResult(data.getIntExtra("RESPONSE_CODE", 0), purchaseData,
                data.getStringExtra("INAPP_DATA_SIGNATURE"));
    }

    public void onPurchaseRequestFailed() {
        Intent intent = new Intent("BillingService.Purchase");
        intent.putExtra("BillingService.transactionResult", false);
        broadcast(intent);
    }

    /**
     * A bought item is verified by the backend before it counts; the receipt check is the
     * server's.
     */
    @Override
    public void onPurchaseResult(int responseCode, final String purchaseData, final String dataSignature,
            final PurchaseInfo purchaseInfo) {
        // A non-OK code goes through onTransactionsReceived with no transactions, so receivers get
        // the same Purchase broadcast, marked failed, with its receipt and product.
        if (BillingConstants.ResponseCode.fromCode(responseCode) != BillingConstants.ResponseCode.RESULT_OK) {
            onTransactionsReceived(false, null, "Purchase not completed", purchaseData,
                    purchaseInfo.getItemType(), purchaseInfo.getProductId(), null, purchaseInfo.getIssueId());
            return;
        }
        // Sent before the verification is queued, so it comes before the result broadcast.
        broadcast(new Intent("BillingSPService.purchaseVerificationStart"));
        // The receipt check calls the backend, so it runs on the dispatcher instead of the
        // caller's thread.
        libraryAccess.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                String error = null;
                PurchasedTransactionList transactions = null;
                try {
                    transactions = verifyReceipt(purchaseData, dataSignature);
                } catch (Exception e) {
                    success = false;
                    error = e.getMessage();
                    Log.w(TAG, "BillingSPService.onPurchaseResult - receipt verification failed: ", e);
                }
                onTransactionsReceived(success, transactions, error, purchaseData,
                        purchaseInfo.getItemType(), purchaseInfo.getProductId(), null, purchaseInfo.getIssueId());
            }
        });
    }

    private PurchasedTransactionList verifyReceipt(String purchaseData, String dataSignature)
            throws Exception {
        JSONObject receipt = new JSONObject();
        // The backend gets the Play purchase JSON and its signature unchanged, together in one
        // object.
        receipt.put("receipt", purchaseData);
        receipt.put("signature", dataSignature);
        return commands.loadPurchasesFromJson(receipt, 0);
    }

    /**
     * Owned items of one page: each receipt is verified by the backend and its transactions are
     * kept until the query completes.
     */
    @Override
    public String processOwnedItems(Bundle ownedItems, String billingType, String productId) {
        // A missing bundle or a non-OK code returns null and verifies nothing.
        if (ownedItems == null || BillingConstants.ResponseCode.fromCode(ownedItems.getInt("RESPONSE_CODE"))
                != BillingConstants.ResponseCode.RESULT_OK) {
            return null;
        }
        ArrayList<String> purchases = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // Without a backend client the page's purchases are skipped, but the continuation token is
        // still returned.
        if (purchases != null && commands != null) {
            for (int i = 0; i < purchases.size(); i++) {
                // If the signature list is shorter than the purchase list, the extra purchases get
                // a null signature.
                String signature = signatures != null && i < signatures.size() ? signatures.get(i) : null;
                try {
                    // A receipt that fails verification is logged and skipped; the remaining
                    // receipts on the page are still checked.
                    PurchasedTransactionList verified = verifyReceipt(purchases.get(i), signature);
                    synchronized (ownedTransactions) {
                        ownedTransactions.addAll(verified.getTransactions());
                    }
                } catch (Exception e) {
                    Log.w(TAG, "BillingSPService.processOwnedItems - receipt verification failed: ", e);
                }
            }
        }
        // Play leaves out the token on the last page, so null is returned then.
        return ownedItems.getString("INAPP_CONTINUATION_TOKEN");
    }

    @Override
    public void onQueriedTypes(String[] billingTypes) {
    }

    @Override
    public void onOwnedItemsComplete() {
        List<PurchasedTransaction> owned;
        // Copying and clearing under one lock means the next query starts empty and no page added
        // in between is lost.
        synchronized (ownedTransactions) {
            owned = new ArrayList<>(ownedTransactions);
            ownedTransactions.clear();
        }
        // A query that found nothing stores and broadcasts nothing.
        if (!owned.isEmpty()) {
            // Added rather than set, so owned items merge into the held list instead of replacing
            // it.
            billingService.addTransactions(owned);
            broadcastUpdate(true, new PurchasedTransactionList(owned));
        }
    }

    public void requestProductPrice(String productId, String billingType, PriceListener listener) {
        helper.fetchProductPrice(productId, billingType, listener);
    }

    // ---- Purchases through the backend ----

    /**
     * Restores the device's purchases: owned Google Play items are verified again, and the
     * backend's transactions replace the stored ones. The listener hears the restore's end.
     */
    public void restorePurchases(Context context, ProgressListener listener, String action) {
        // Stored before any work starts, so even a fast synchronisation finds it.
        restoreListener = listener;
        try {
            // createInAppRequest(null) throws when Play billing is not connected; in that case
            // only the backend restore below runs.
            libraryAccess.execute(helper.createInAppRequest(null));
        } catch (PlayBillingHelper.BillingUnavailableException e) {
            Log.w(TAG, "BillingSPService.restorePurchases - Google Play billing is not connected");
        }
        createLoginTask(context).start();
    }

    public RestoreRunnable createLoginTask(Context context) {
        return new RestoreRunnable(context, binder);
    }

    public ConsumptionSyncRunnable createConsumptionSync(ProgressListener listener) {
        // Takes the current activity and commands; after release both are null.
        return new ConsumptionSyncRunnable(activity, commands, binder, listener);
    }

    public void redeem(String coupon) {
        new TransactionResultTask(activity, commands, binder, coupon).execute();
    }

    public boolean isPurchased(int productId) {
        return billingService.isPurchased(productId);
    }

    public boolean isDownloadable(int productId) {
        return billingService.isDownloadable(productId);
    }

    /**
     * Result of a single purchase or consumption: its transactions are added and the purchase
     * outcome is broadcast with the store details the receivers read.
     */
    public void onTransactionsReceived(boolean success, PurchasedTransactionList transactions, String error,
            String receipt, String productType, String productId, String price, String issueId) {
        // A failure or a null list leaves the held transactions unchanged, but both broadcasts are
        // still sent.
        if (success && transactions != null) {
            billingService.addTransactions(transactions.getTransactions());
        }
        Intent intent = new Intent("BillingService.Purchase");
        intent.putExtra("BillingService.transactionResult", success);
        intent.putExtra("BillingService.receipt", receipt);
        intent.putExtra("BillingService.storeProdId", productId);
        intent.putExtra("BillingService.price", price);
        intent.putExtra("BillingService.transactionProdType", productType);
        if (transactions != null) {
            intent.putExtra("BillingService.transactionList", transactions);
        }
        broadcast(intent);
        broadcastUpdate(success, transactions);
    }

    /**
     * Result of a full synchronisation (status 1 consumptions, 2 restore): a successful one
     * replaces the stored transactions. A restore also answers the listener given to
     * restorePurchases.
     */
    public void onTransactionsSynchronized(boolean success, PurchasedTransactionList transactions, String error,
            String action, ProgressListener listener) {
        if (success && transactions != null) {
            billingService.setTransactions(transactions.getTransactions());
        }
        // Example: restorePurchases stored a listener, and the restore sync arrives with status 2
        // and no listener, so the stored one is answered and cleared. With status 1, or with a
        // listener passed in, restoreListener stays.
        if (synchroStatus == 2 && listener == null) {
            listener = restoreListener;
            restoreListener = null;
        }
        // The update goes out only for requested kinds. For example, requestTypes {1} with status
        // 2 broadcasts nothing, yet the list is still stored and the listener still told.
        if (isRequested(synchroStatus)) {
            broadcastUpdate(success, transactions);
        }
        if (listener != null) {
            if (success) {
                listener.onFinished();
            } else {
                listener.onFailure(error);
            }
        }
    }

    /**
     * Result of a coupon redemption.
     */
    public void onTransactionResult(boolean success, PurchasedTransactionList transactions, String error,
            String coupon) {
        if (success && transactions != null) {
            billingService.addTransactions(transactions.getTransactions());
        }
        // The redeem broadcast reuses the update intent's extras under its own action, and an
        // ordinary update broadcast follows it.
        Intent intent = updateIntent(success, transactions);
        intent.setAction("BillingService.transactionsRedeem");
        broadcast(intent);
        broadcastUpdate(success, transactions);
    }

    private boolean isRequested(int status) {
        if (requestTypes == null || requestTypes.length == 0) {
            return true;
        }
        for (int type : requestTypes) {
            if (type == status) {
                return true;
            }
        }
        return false;
    }

    private void broadcastUpdate(boolean success, PurchasedTransactionList transactions) {
        broadcast(updateIntent(success, transactions));
    }

    private Intent updateIntent(boolean success, PurchasedTransactionList transactions) {
        // transactionResult is always set, but transactionList only when a list exists, so
        // receivers must allow for it being absent.
        Intent intent = new Intent("BillingService.transactionsUpdated");
        intent.putExtra("BillingService.transactionResult", success);
        if (transactions != null) {
            intent.putExtra("BillingService.transactionList", transactions);
        }
        return intent;
    }

    private void broadcast(Intent intent) {
        // Local broadcasts stay within the app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
