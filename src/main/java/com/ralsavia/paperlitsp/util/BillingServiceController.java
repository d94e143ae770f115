/*
 * Manages an activity's connection to the billing service and, in billing test mode, to a Firebase
 * database service. bind starts and binds the billing service, and hands it the activity and the
 * command API once the connection arrives. release tears the connections down and drops the
 * activity. Between those calls, onActivityResult and setActivity reach the billing service only
 * while it is connected, so calls made before the connection arrives are skipped. bind and release
 * read the package-private fields, which BillingServiceControllerFields assigns, so those fields
 * must be set before either runs.
 */
package com.ralsavia.paperlitsp.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import android.support.v4.content.LocalBroadcastManager;
import com.ralsavia.billing.services.BillingBinder;
import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.service.FirebaseServiceBinder;
import com.ralsavia.paperlitcore.service.FirebaseDatabaseService;
import com.ralsavia.paperlitsp.dispatch.BillingUpdateReceiver;
import com.ralsavia.reader.support.RalsaviaUtilities;

public class BillingServiceController {

    /**
     * Package-private so BillingServiceControllerFields can assign it; bindFirebase registers
     * issueReceiver on it and release unregisters it.
     */
    LocalBroadcastManager localBroadcaster;
    BillingUpdateReceiver issueReceiver;
    AppConfiguration appConfiguration;
    RalsaviaService billingCommands;

    private Activity activity;
    private BillingSPService billingService;
    private FirebaseDatabaseService firebaseService;
    /**
     * Kept so that release unbinds the same connection object that bind passed to the service.
     */
    private ServiceConnection billingConnection;
    private ServiceConnection firebaseConnection;

    public BillingServiceController(Activity activity) {
        this.activity = activity;
        Injector.inject(this);
    }

    public void bind() {
        billingConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Binding is asynchronous, so the service is configured here, after bind has
                // already returned; the activity is read from the field at this moment, which
                // picks up any earlier setActivity call.
                BillingBinder billingBinder = (BillingBinder) binder;
                billingService = billingBinder.getService();
                billingService.setActivity(activity);
                billingService.setCommands(billingCommands);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }
        };
        BillingSPService.startService(activity);
        BillingSPService.bind(activity, billingConnection);
        // Outside billing test mode firebaseConnection stays null and no Firebase service is
        // started.
        if (appConfiguration.isBillingTestMode()) {
            bindFirebase(appConfiguration.getBillingEndpoint());
        }
    }

    private void bindFirebase(String bundleEndpoint) {
        // The receiver is registered before the service is started, so update broadcasts sent
        // right after startup have a listener.
        localBroadcaster.registerReceiver(
                issueReceiver, new IntentFilter("FirebaseDatabaseService.updateIntent")
        );
        firebaseConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                FirebaseServiceBinder firebaseBinder = (FirebaseServiceBinder) binder;
                firebaseService = firebaseBinder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                firebaseService = null;
            }
        };
        // The configured endpoint goes through replaceParameters before the service is started
        // with it.
        String endpoint = RalsaviaUtilities.replaceParameters(bundleEndpoint);
        FirebaseDatabaseService.startService(activity, endpoint);
        FirebaseDatabaseService.bindService(activity, firebaseConnection);
    }

    public BillingSPService getBillingService() {
        return billingService;
    }

    public void release() {
        // The service's own release runs only when connected; the field is cleared so later
        // forwarding calls are skipped.
        if (billingService != null) {
            billingService.release();
            billingService = null;
        }
        // This unbind is unconditional, so bind must have run first; Android's unbindService
        // rejects a connection it never bound.
        activity.unbindService(billingConnection);
        // The Firebase connection is unbound only while its service is connected, which happens
        // only in test mode.
        if (firebaseService != null) {
            activity.unbindService(firebaseConnection);
            firebaseConnection = null;
        }
        localBroadcaster.unregisterReceiver(issueReceiver);
        // Drops the activity reference so the controller no longer holds it after release.
        activity = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingService != null) {
            billingService.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Updates the stored activity, for example after recreation; a connected service gets it now,
     * and one not yet connected gets it in onServiceConnected.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        if (billingService != null) {
            billingService.setActivity(activity);
        }
    }
}
