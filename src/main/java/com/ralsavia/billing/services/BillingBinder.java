/*
 * Every BillingSPService.onBind call returns this binder, and the service also hands it to the
 * backend tasks it creates; getService only helps callers in the same process.
 */
package com.ralsavia.billing.services;

import android.os.Binder;

/**
 * Gives bound clients direct access to the in-process BillingSPService instance.
 */
public class BillingBinder extends Binder {

    private final BillingSPService service;

    public BillingBinder(BillingSPService service) {
        this.service = service;
    }

    public BillingSPService getService() {
        return service;
    }
}
