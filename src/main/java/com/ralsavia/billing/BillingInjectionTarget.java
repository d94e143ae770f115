/*
 * Receives billing objects that were created without their dependencies, one method per type, so
 * that the injected component can fill in their fields.
 */
package com.ralsavia.billing;

import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.billing.tasks.RestoreRunnable;

/**
 * What the application's billing component fills in: the billing service's and the restore task's
 * dependencies.
 */
public interface BillingInjectionTarget {

    void injectBillingService(BillingSPService instance);

    void injectBillingListener(RestoreRunnable instance);
}
