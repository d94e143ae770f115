/*
 * Single callback with no arguments: the listener learns that a transaction ended, not how it
 * ended.
 */
package com.ralsavia.paperlitsp.presentation.view.paywall;

/**
 * Told by PaywallPurchaseReceiver when a purchase transaction has ended, whatever its result.
 */
public interface PaywallListener {

    void onTransactionFinished();
}
