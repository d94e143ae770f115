package com.ralsavia.paperlitsp.presentation.view;

import android.support.v4.content.LocalBroadcastManager;

/**
 * Sets the broadcast manager used by a RedeemManager.
 */
public final class RedeemManagerAccessor {
    /**
     * Injects the manager from outside the class through the package-private field; call it before
     * redeem or onRedeemed.
     */
    public static void setFragmentManager(RedeemManager manager, LocalBroadcastManager fragmentManager) {
        manager.fragmentManager = fragmentManager;
    }
}
