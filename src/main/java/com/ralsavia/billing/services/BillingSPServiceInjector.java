/*
 * Static setters that write the service's three package-private dependency fields directly, with
 * no null check. onCreate reads libraryAccess right after BillingInjector.inject, so that setter
 * must have run by then.
 */
package com.ralsavia.billing.services;

import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.tracking.EventTracker;

/**
 * Sets the package-private dependencies of BillingSPService for injection.
 */
public final class BillingSPServiceInjector {

    public static void setBillingService(BillingSPService instance, BillingManager billingService) {
        instance.billingService = billingService;
    }

    public static void setDownloadManager(BillingSPService instance, EventTracker downloadManager) {
        instance.downloadManager = downloadManager;
    }

    public static void setLibraryAccess(BillingSPService instance, TaskDispatcher libraryAccess) {
        instance.libraryAccess = libraryAccess;
    }
}
