/*
 * Forwards each billing object to the component stored by setComponent, and that component fills
 * in the object's dependencies.
 */
package com.ralsavia.billing;

import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.billing.tasks.RestoreRunnable;

/**
 * Static holder of the billing component that the application sets at start; billing classes
 * that Android or their callers create ask it for their dependencies.
 */
public class BillingInjector {

    /**
     * Null until setComponent runs; both inject methods dereference it, so calling either one
     * earlier throws NullPointerException.
     */
    private static BillingInjectionTarget component;

    public static void setComponent(BillingInjectionTarget billingComponent) {
        component = billingComponent;
    }

    public static void inject(RestoreRunnable instance) {
        component.injectBillingListener(instance);
    }

    public static void inject(BillingSPService instance) {
        component.injectBillingService(instance);
    }
}
