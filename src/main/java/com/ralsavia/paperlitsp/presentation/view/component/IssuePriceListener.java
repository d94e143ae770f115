package com.ralsavia.paperlitsp.presentation.view.component;

/**
 * Told by a ProductPriceTextView how its issue stands: whether a price can be shown, and then
 * exactly one callback for the issue's access state.
 */
public interface IssuePriceListener {

    /** The price is known and can be shown. */
    void onPriceReady();

    /** No price can be shown. */
    void onPriceUnavailable();

    /** FORSALE: the issue can be bought. */
    void onForSale(ProductPriceTextView view);

    /** FORSSOLOGIN: the issue needs a sign-in. */
    void onSsoLoginRequired(ProductPriceTextView view);

    /** ARCHIVED: the issue is on the device and can be read. */
    void onArchived(ProductPriceTextView view);

    /** DOWNLOADABLE: the issue is owned and can be downloaded. */
    void onDownloadable(ProductPriceTextView view);

    /** CONSUMABLE: the issue can be downloaded with a consumable credit. */
    void onConsumable(ProductPriceTextView view);
}
