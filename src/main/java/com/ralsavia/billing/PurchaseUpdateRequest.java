/*
 * Lists the purchases the user owns for each item type, page by page, and hands each page to the
 * BillingListener. For each type, getPurchases is called with a local continuation token that
 * starts as null; the listener returns the next token, and null ends that type. A RemoteException
 * is logged and the loop moves on to the next type. After all types, onOwnedItemsComplete and then
 * onQueriedTypes are called, even if every query failed.
 */
package com.ralsavia.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

    public class PurchaseUpdateRequest implements Runnable {

        private final IInAppBillingService service;
        private final int apiVersion;
        private final String packageName;
        private final String[] itemTypes;
        private final BillingListener listener;
        private String continuationToken;

        PurchaseUpdateRequest(IInAppBillingService service, int apiVersion,
                              String packageName, String[] itemTypes, BillingListener listener,
                              String continuationToken) {

            this.service = service;
            this.apiVersion = apiVersion;
            this.packageName = packageName;
            this.itemTypes = itemTypes;
            this.listener = listener;
            this.continuationToken = continuationToken;
        }

        @Override
        public void run() {
            for (String itemType : itemTypes) {
                try {

                    Bundle ownedItems = null;
                    String continuationToken = null;
                    do {

                        ownedItems = this.service.getPurchases(apiVersion, packageName,
                            itemType, continuationToken);

                        // The third argument is the value given to the constructor, not the page
                        // token; only the listener's return value moves the paging on.
                        continuationToken = this.listener.processOwnedItems(
                                ownedItems, itemType, this.continuationToken);

                    } while (continuationToken != null);

                } catch (RemoteException e) {
                    Log.w("ReaderApp", "PPPlayPurchaseUpdateRequest.execute - exception requesting for owned items: ", e);
                }
            }

            this.listener.onOwnedItemsComplete();
            this.listener.onQueriedTypes(itemTypes);
        }
    }
