/*
 * Looks up one product's price off the main thread and reports it to a PriceListener. fetchPrice
 * runs in the background, asks the billing service for SKU details at API version 3, and fills
 * priceInfo and failed. onPostExecute then hands over to deliverResult on the main thread, which
 * calls onPriceLoaded or onPriceFailed.
 */
package com.ralsavia.billing;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class ProductPriceTask extends AsyncTask {

    private final IInAppBillingService service;
    private final String productId;
    private final PriceListener listener;
    private final String itemType;
    private final String packageName;
    private ProductPrice priceInfo;
    private boolean failed;

    public ProductPriceTask(String productId,
        String billingType,
        PriceListener listener,
        IInAppBillingService service,
        String packageName) {
        this.productId = productId;
        this.listener = listener;
        this.service = service;
        this.itemType = billingType;
        this.packageName = packageName;
        this.priceInfo = new ProductPrice();
    }

    @SuppressWarnings("unchecked")
    protected Void fetchPrice(Void... productIdentifiers) {
        ArrayList<String> ids = new ArrayList();
        // Starts out as failed, so any early exit or exception, including one from a null service,
        // ends in onPriceFailed; only a fully read first details entry clears it.
        failed = true;

        try {
            ids.add(productId);
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", ids);
            Bundle skuDetails = this.service.getSkuDetails(3, this.packageName, itemType, querySkus);
            // A bundle without RESPONSE_CODE reads as 0, which fromCode maps to RESULT_OK, so the
            // DETAILS_LIST check below still decides the outcome.
            if (BillingConstants.ResponseCode.fromCode(skuDetails.getInt("RESPONSE_CODE")) == BillingConstants.ResponseCode.RESULT_OK) {
                // each DETAILS_LIST entry is a JSON object holding price and price_currency_code
                ArrayList<String> skuDetailsList = skuDetails.getStringArrayList("DETAILS_LIST");
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    // Only the first entry is read, since the query asked for this single product
                    // ID.
                    JSONObject skuDetailsJson = new JSONObject(skuDetailsList.get(0));
                    priceInfo.setPrice(skuDetailsJson.getString("price"));
                    priceInfo.setPriceCurrencyCode(skuDetailsJson.getString("price_currency_code"));
                    failed = false;
                }
            }
        } catch (Exception e) {
            Log.w("ReaderApp", "BillingSPService.getProductPrice - an exception occurs during price retrieving: ", e);
        }

        return null;
    }

    protected void deliverResult(Void result) {
        // With a null listener, the result is dropped.
        if (listener != null) {
            if (!failed) {
                listener.onPriceLoaded(productId, priceInfo);
            } else {
                listener.onPriceFailed();
            }
        }
        return;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast holds because PlayBillingHelper executes this task with new Void[0]; any other
        // argument array would throw ClassCastException.
        return fetchPrice((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Void)result);
    }
}
