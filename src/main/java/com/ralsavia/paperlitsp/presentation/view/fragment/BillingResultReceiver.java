/*
 * Forwards activity results delivered as broadcasts to the billing service, reading the request
 * and result codes from the intent extras.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsavia.billing.services.BillingSPService;

public class BillingResultReceiver extends BroadcastReceiver {

    private final BillingSPService billingService;

    public BillingResultReceiver(BillingSPService billingService) {
        this.billingService = billingService;
    }

    @Override
    public void onReceive(Context context, Intent data) {
        // Returns silently when the intent, the context or the service is null; a missing code
        // extra defaults to 0.
        if (data != null && context != null && this.billingService != null) {
            int requestedCode = data.getIntExtra("Activity.Result.reqcode", 0);
            int resultCode = data.getIntExtra("Activity.Result.rescode", 0);

            this.billingService.onActivityResult(requestedCode, resultCode, data);
        }
    }
}
