// Stand-in for com.android.vending.billing.IInAppBillingService (the Play Store's in-app billing AIDL service, not
// rebuilt). It answers unpaid: it lists the prices of the products in its catalogue (CATALOGUE, as a developer's store
// listing holds them), but it sells nothing: a buy is refused as billing unavailable, so it never completes, and
// nothing is owned. Only a test's own call to Stub.addOwnedPurchase sets a purchase.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public interface IInAppBillingService extends IInterface {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        private static final int RESULT_OK = 0;
        private static final int RESULT_BILLING_UNAVAILABLE = 3;
        private static final int RESULT_ITEM_NOT_OWNED = 8;

        /** The store listing: {type, sku, title, price, price currency code}. */
        private static final String[][] CATALOGUE = {
                {"inapp", "com.ralsavia.paperlitsp.issue104", "Sample Weekly 104", "EUR 3.90", "EUR"},
                {"subs", "com.ralsavia.paperlitsp.year", "Sample Weekly, one year", "EUR 49.00", "EUR"}};

        /** Purchases a test has set: {type, sku, purchase data, signature}. */
        private static final List<String[]> OWNED = new ArrayList<>();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            // Any binder without a local interface gets a fresh Stub here, so the service bound
            // from the Play Store is never called, unlike the AIDL-generated Stub, which wraps
            // such a binder in a proxy that forwards each call to it.
            return new Stub();
        }

        /** For tests only: makes the store report this purchase as owned. */
        public static synchronized void addOwnedPurchase(String type, String sku, String purchaseData, String signature) {
            OWNED.add(new String[] {type, sku, purchaseData, signature});
        }

        /** For tests only: forgets every purchase a test has set. */
        public static synchronized void clearOwnedPurchases() {
            OWNED.clear();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            for (String[] product : CATALOGUE) {
                if (product[0].equals(type) && skus != null && skus.contains(product[1])) {
                    try {
                        details.add(new JSONObject().put("productId", product[1]).put("type", type)
                                .put("title", product[2]).put("price", product[3])
                                .put("price_currency_code", product[4]).toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            Bundle bundle = response(RESULT_OK);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            // Every buy is answered with code 3, billing unavailable, and no BUY_INTENT, unlike
            // the Play Store, which returns code 0 with a PendingIntent for the purchase flow when
            // the item can be bought.
            return response(RESULT_BILLING_UNAVAILABLE);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (Stub.class) {
                for (String[] purchase : OWNED) {
                    if (purchase[0].equals(type)) {
                        skus.add(purchase[1]);
                        data.add(purchase[2]);
                        signatures.add(purchase[3]);
                    }
                }
            }
            // The continuation token is ignored and none is returned, so every owned item comes in
            // one answer, unlike the Play Store, which can split a long list across calls with
            // INAPP_CONTINUATION_TOKEN.
            Bundle bundle = response(RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (Stub.class) {
                for (Iterator<String[]> it = OWNED.iterator(); it.hasNext(); ) {
                    if (purchaseToken != null && purchaseToken.equals(tokenOf(it.next()[2]))) {
                        it.remove();
                        return RESULT_OK;
                    }
                }
            }
            return RESULT_ITEM_NOT_OWNED;
        }

        private static String tokenOf(String purchaseData) {
            try {
                return new JSONObject(purchaseData).optString("purchaseToken", null);
            } catch (JSONException e) {
                return null;
            }
        }

        private static Bundle response(int code) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", code);
            return bundle;
        }
    }
}
