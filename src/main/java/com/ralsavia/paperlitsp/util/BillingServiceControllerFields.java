/*
 * Static setters that assign BillingServiceController's four package-private collaborators from
 * outside the instance. Each setter stores exactly what it is given, null included, with no
 * checks. bind and release read these fields, so the setters must run before either method.
 */
package com.ralsavia.paperlitsp.util;

import android.support.v4.content.LocalBroadcastManager;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.dispatch.BillingUpdateReceiver;

public final class BillingServiceControllerFields {

    public static void setLocalBroadcaster(BillingServiceController instance, LocalBroadcastManager object) {
        instance.localBroadcaster = object;
    }

    public static void setIssueReceiver(BillingServiceController instance, BillingUpdateReceiver object) {
        instance.issueReceiver = object;
    }

    public static void setAppConfiguration(BillingServiceController instance, AppConfiguration object) {
        instance.appConfiguration = object;
    }

    public static void setBillingCommands(BillingServiceController instance, RalsaviaService object) {
        instance.billingCommands = object;
    }
}
