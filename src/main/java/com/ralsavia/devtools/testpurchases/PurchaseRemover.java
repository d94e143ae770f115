/*
 * Consumes the owned in-app purchases of this package through the billing service, counting
 * successes and failures. It then shows a summary toast and finishes the activity. doInBackground
 * runs removeAll off the main thread; removeAll pages through getPurchases and consumes each
 * purchase token on each page. onPostExecute then calls showResult on the main thread. The
 * counters are written only in the background step and read only afterwards, so the task relies on
 * AsyncTask's ordering between the two steps.
 */
package com.ralsavia.devtools.testpurchases;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseRemover extends AsyncTask<Void, Void, Void> {

    private final IInAppBillingService billingService;
    private final String packageName;
    private final Activity activity;

    private int totalCount = 0;
    private int removedCount = 0;
    private int errorCount = 0;
    /**
     * Stays -1 unless consumePurchase returns a non-zero code. Exceptions raise errorCount without
     * touching it, so the summary can report -1 as the last code.
     */
    private int lastErrorCode = -1;

    @Override
    protected Void doInBackground(Void... params) {
        return removeAll(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showResult(result);
    }

    PurchaseRemover(IInAppBillingService billingService, Activity activity) {
        this.billingService = billingService;
        this.activity = activity;
        this.packageName = activity.getPackageName();
    }

    protected Void removeAll(Void... params) {
        removePurchases("inapp");
        return null;
    }

    protected void showResult(Void aVoid) {
        super.onPostExecute(aVoid);

        String resultText = buildSummary();
        Toast.makeText(activity, resultText, Toast.LENGTH_LONG).show();
        activity.finish();
    }

    private String buildSummary() {
        // For example, 3 purchases with 2 consumed and one returning code 5 give "2/3 ... deleted
        // successfully. Errors: 1, last error code: 5". With no errors, the error part is empty.
        String summaryInfo = removedCount + "/" + totalCount + " test purchases (type: 16843169) deleted successfully. ";
        String errorInfo = "";
        if(errorCount > 0) {
            errorInfo = "Errors: " + errorCount + ", last error code: " + lastErrorCode;
        }

        return summaryInfo + errorInfo;
    }

    // Pages through the owned purchases until no continuation token is returned.
    private void removePurchases(String purchaseType) {
        String continuation = null;
        do {
            try {
                Bundle ownedItems = billingService.getPurchases(3, packageName, purchaseType, continuation);
                continuation = processBundle(ownedItems);

            } catch (RemoteException e) {
                Log.w("MainAcitivy", "PPPlayPurchaseUpdateRequest.execute - exception requesting for owned items: ", e);
                // A remote failure ends paging, so purchases on later pages are neither consumed
                // nor counted.
                continuation = null;
            }

        } while (continuation != null);
    }

    private String processBundle(Bundle ownedItems) {
        String continuation = null;
        int status = ownedItems.getInt("RESPONSE_CODE");
        // A non-zero response code or an empty page returns null, which stops the loop in
        // removePurchases.
        if (status == 0) {

            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            if (purchaseDataList != null && purchaseDataList.size() > 0) {
                // This token is passed back to getPurchases for the next page. If it is missing,
                // paging ends after this batch.
                continuation = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                removeBatch(purchaseDataList);
            }
        }
        return continuation;
    }

    private void removeBatch(ArrayList<String> purchaseDataList) {
        final String TAG = "TestPurchaseRemover";
        int batchSize = purchaseDataList.size();
        // The whole page size is added before consuming, so entries that fail still count toward
        // the total.
        totalCount += batchSize;

        for (int i = 0; i < batchSize; i++) {
            String purchaseData = purchaseDataList.get(i);
            try {
                JSONObject pd = new JSONObject(purchaseData);
                String token = pd.getString("purchaseToken");
                int response = billingService.consumePurchase(3, packageName, token);
                if (response == 0) {
                    Log.d(TAG, "Removed test purchase " + purchaseData);
                    removedCount++;
                } else {
                    Log.d(TAG, "Impossible to burn purchase " + purchaseData);
                    errorCount ++;
                    lastErrorCode = response;
                }
            } catch (RemoteException | JSONException e) {
                errorCount++;
                Log.d(TAG, "Is not possible to remove test purchase " + purchaseData);
                e.printStackTrace();
            }
        }
    }
}
