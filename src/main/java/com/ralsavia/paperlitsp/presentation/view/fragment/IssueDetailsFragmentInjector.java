/*
 * Static setters that let dependency injection assign IssueDetailsFragment's package-visible
 * fields from the same package, one field per method. A setter's name does not always match the
 * field it fills, so check the assignment before renaming either side.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.readers.toc.TableOfContentsView;

public final class IssueDetailsFragmentInjector {
    /**
     * The non-null annotations only guide tooling; nothing here checks the arguments at runtime.
     */
    public static void setViewColorizer(@NonNull IssueDetailsFragment instance, @NonNull ConfigItemsView object) {
        instance.viewColorizer = object;
    }

    public static void setAnalytics(@NonNull IssueDetailsFragment instance, @NonNull PurchaseManager object) {
        // The PurchaseManager is stored as subscriptionInfo.
        instance.subscriptionInfo = object;
    }

    public static void setConfiguration(@NonNull IssueDetailsFragment instance, @NonNull AppConfiguration object) {
        // configuration and accessPolicy are separate fields that both take an AppConfiguration.
        instance.configuration = object;
    }

    public static void setBillingService(@NonNull IssueDetailsFragment instance, @NonNull BillingManager object) {
        instance.billingService = object;
    }

    public static void setFragmentHelper(@NonNull IssueDetailsFragment instance, @NonNull ListLayoutProvider object) {
        instance.fragmentHelper = object;
    }

    public static void setLocalBroadcaster(@NonNull IssueDetailsFragment instance, @NonNull LocalBroadcastManager object) {
        instance.localBroadcaster = object;
    }

    public static void setReaderLauncher(@NonNull IssueDetailsFragment instance, @NonNull TableOfContentsView object) {
        // The TableOfContentsView is stored as readerLauncher.
        instance.readerLauncher = object;
    }

    public static void setReaderCallbacks(@NonNull IssueDetailsFragment instance, @NonNull ReaderCallbacks object) {
        instance.readerCallbacks = object;
    }

    public static void setAccessPolicy(@NonNull IssueDetailsFragment instance, @NonNull AppConfiguration object) {
        instance.accessPolicy = object;
    }

    public static void setPreferences(@NonNull IssueDetailsFragment instance, @NonNull IssueStatusUpdater object) {
        // The IssueStatusUpdater is stored as billingHelper.
        instance.billingHelper = object;
    }
}
