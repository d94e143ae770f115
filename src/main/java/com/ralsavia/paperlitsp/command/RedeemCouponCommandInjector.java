/*
 * Static setter that stores the RedeemManager in a RedeemCouponCommand.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.paperlitsp.presentation.view.RedeemManager;

public final class RedeemCouponCommandInjector {
    public static void setCouponView(RedeemCouponCommand instance, RedeemManager value) {
        instance.couponView = value;
    }
}
