/*
 * Redeems coupons through the billing service. start binds to the service, and redeem either sends
 * a coupon at once or queues it until the connection arrives. Each coupon it sends registers a
 * local broadcast receiver, which shows a toast and tells the listener about success or failure.
 * The broadcast manager must be set through RedeemManagerAccessor before redeem or onRedeemed is
 * called, and onRedeemed releases the binding, the receiver and the listener.
 */
package com.ralsavia.paperlitsp.presentation.view;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.ralsavia.billing.services.BillingBinder;
import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.paperlitcore.configuration.LabelResolver;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.util.Injector;

import java.util.Stack;

public class RedeemManager {

    /**
     * Package-private so RedeemManagerAccessor can set it; redeem and onRedeemed use it without a
     * null check.
     */
    LocalBroadcastManager fragmentManager;

    /**
     * Result of the bind call; onRedeemed unbinds only when it is true.
     */
    private boolean bound;
    private BillingSPService billingService;
    private ServiceConnection serviceConnection;
    private RedeemListener listener;
    // Coupons requested before the billing service was connected
    private Stack<String> pendingRedeems = new Stack<>();
    private Context context;

    public void start(Context context, RedeemListener listener) {
        this.context = context;
        this.listener = listener;

        bindBilling();
    }

    private void bindBilling() {
        Injector.inject(this);

        bindBillingService(context);
    }

    private void bindBillingService(final Context context) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = ((BillingBinder) service).getService();

                redeemNext();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }
        };

        bound = BillingSPService.bind(context, serviceConnection);
    }

    private void redeemNext() {
        if (!pendingRedeems.isEmpty())
            redeem(pendingRedeems.pop());
    }

    public void redeem(String coupon) {
        if (billingService != null) {
            // The receiver is registered before the request is sent, so the result broadcast can
            // be caught.
            fragmentManager.registerReceiver(transactionReceiver, new IntentFilter("BillingService.transactionsRedeem"));
            billingService.redeem(coupon);
        } else {
            enqueueRedeem(coupon);
        }
    }

    private void enqueueRedeem(String coupon) {
        pendingRedeems.add(coupon);
    }

    private BroadcastReceiver transactionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as false and takes the failure branch.
            boolean restoreResult = intent.getBooleanExtra("BillingService.transactionResult", false);
            if (restoreResult == true) {
                PurchasedTransactionList productsList = intent.getParcelableExtra("BillingService.transactionList");
                // The resolved label serves as a format string and is filled with the number of
                // products in the returned list.
                String message = String.format(context.getString(new LabelResolver().getRedeemedCouponLabel(context)), productsList.size());
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                if (listener != null)
                    listener.onRedeemed();
            } else {
                Toast.makeText(context, context.getString(R.string.sp_something_wrong), Toast.LENGTH_LONG).show();
                if (listener != null)
                    listener.onRedeemFailed();
            }
        }
    };

    public void onRedeemed() {
        // Unbinds only if a connection exists and the bind succeeded; the broadcast manager is
        // null afterwards, so redeem cannot run again without a new one.
        if (serviceConnection != null && bound)
            context.unbindService(serviceConnection);

        serviceConnection = null;

        fragmentManager.unregisterReceiver(transactionReceiver);
        fragmentManager = null;

        listener = null;
    }

    public interface RedeemListener {
        void onRedeemed();

        void onRedeemFailed();
    }
}
