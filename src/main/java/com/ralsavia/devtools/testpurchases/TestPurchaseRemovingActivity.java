/*
 * Shows the wait layout, binds to the billing service of the Play Store package, and hands the
 * connected interface to a PurchaseRemover, which finishes this activity when done. Removal starts
 * only from onServiceConnected, so nothing runs until the bind succeeds.
 */
package com.ralsavia.devtools.testpurchases;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.android.vending.billing.IInAppBillingService;

import testpurchaseremoval.ralsavia.com.debugtools.R;

public class TestPurchaseRemovingActivity extends AppCompatActivity implements ServiceConnection {

    private IInAppBillingService billingService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wait_activity);

        bindBillingService();
    }

    private void bindBillingService() {

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService requires on newer
        // Android versions.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        billingService = IInAppBillingService.Stub.asInterface(service);
        // A new remover task starts on each connection. It keeps its own reference, so clearing
        // the field on disconnect does not affect a running task.
        new PurchaseRemover(billingService, this).execute();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        billingService = null;
    }
}
