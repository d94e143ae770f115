/*
 * A subscription screen that shows purchase options with their prices and click listeners,
 * controls a spinner, messages and the purchase and restore buttons, and handles subscribe,
 * restore and close actions.
 */
package com.ralsavia.paperlitsp.presentation.view;

import android.view.View;

import com.ralsavia.billing.ProductPrice;
import com.ralsavia.paperlitcore.domain.StoreProduct;

public interface SubscriptionView extends BaseView {
    void setTitle();

    void showSpinner();

    void hideSpinner();

    void onSubscribe();

    void onRestore();

    void onClose();

    void showPurchaseOption(StoreProduct product,
                            ProductPrice productPrice, View.OnClickListener purchaseListener);

    void showMessage(String title, String message);

    void showPurchaseButton();

    void hidePurchaseButton();

    void showRestoreButton();

}
