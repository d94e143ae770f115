/*
 * Shows this button only while the billing presenter reports at least one owned or restored
 * product, and hides it otherwise. During construction the button injects its dependencies,
 * listens for two local billing broadcasts, binds the billing service and runs a first refresh.
 * Each refresh builds a fresh IssuePurchasePresenter from the injected fields and the current
 * billingService, and its callback sets hasPurchase and then posts the visibility change. A
 * service connection and each of the two broadcasts trigger another refresh. Detaching from the
 * window unregisters both receivers and unbinds the service.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;

import com.ralsavia.billing.ProductPrice;
import com.ralsavia.billing.services.BillingBinder;
import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.paperlitcore.domain.PurchasedTransaction;
import com.ralsavia.paperlitcore.domain.StoreProduct;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitcore.value.NamedValue;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.business.interactor.IssueListInteractor;
import com.ralsavia.paperlitsp.presentation.IssuePurchasePresenter;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.view.PPButton;

import java.util.List;
import java.util.Map;

public class PurchaseButton extends PPButton {

    /**
     * Not assigned anywhere in this class; setup calls Injector.inject before the first refresh
     * hands it to a presenter.
     */
    IssueListInteractor purchaseRepository;

    BillingManager billingConnector;

    private ServiceConnection serviceConnection;

    /**
     * Set only by the connection callback and cleared on disconnect, so a presenter may receive
     * null here.
     */
    private BillingSPService billingService;

    /**
     * Written by whichever presenter callback fires last, and read later by the runnable that
     * updateVisibility posts.
     */
    private boolean hasPurchase;

    private BroadcastReceiver transactionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false, so an update broadcast without a successful result
            // leaves the button as it is.
            if (intent.getBooleanExtra("BillingService.transactionResult", false)) {
                refreshState();
            }
        }
    };

    /**
     * Refreshes on every reset broadcast, whatever the intent carries.
     */
    private BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshState();
        }
    };

    public PurchaseButton(Context context) {
        this(context, null);
    }

    public PurchaseButton(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr, so the wrapped theme below supplies the styling.
        this(context, attrs, -1);
    }

    @SuppressLint("RestrictedApi")
    public PurchaseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // Wraps the caller's context in a theme so the bottom-bar button style applies; the lint
        // suppression covers the restricted support-library wrapper.
        super(new android.support.v7.view.ContextThemeWrapper(context, R.style.btn_template4_bottombar), attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        // Must come before refreshState, because the presenter is built from the injected fields.
        Injector.inject(this);

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(transactionReceiver,
                new IntentFilter("BillingService.transactionsUpdated"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(resetReceiver,
                new IntentFilter("BillingService.transactionsReset"));

        bindBillingService(getContext());

        // This first refresh can run before onServiceConnected has set billingService, and the
        // connection callback then refreshes again.
        refreshState();
    }

    private void bindBillingService(Context context) {
        // The connection is kept in a field because onDetachedFromWindow needs the same instance
        // to unbind.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Assumes the service returns a BillingBinder; any other binder type throws
                // ClassCastException here.
                BillingBinder billingBinder = (BillingBinder) binder;
                billingService = billingBinder.getService();

                refreshState();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }
        };

        BillingSPService.bind(context, serviceConnection);
    }

    private void refreshState() {
        // A new callback and presenter are made on each refresh, and nothing cancels an earlier
        // presenter, so results from overlapping loads can arrive in any order.
        IssuePurchasePresenter.ViewCallback callback = new IssuePurchasePresenter.ViewCallback() {
            @Override
            public void onEmpty() {
                // An empty result still counts as having a purchase, so the button is shown.
                hasPurchase = true;

                updateVisibility();
            }

            @Override
            public void onLegacyIssuesReady(List<StoreProduct> purchased, Map<StoreProduct, PurchasedTransaction> restored,
                                            Map<StoreProduct, ProductPrice> notPurchased) {
                // purchased must be non-null, while restored may be null. For example, an empty
                // purchased list with restored = null gives false, and the same list with one
                // restored entry gives true.
                hasPurchase = (!purchased.isEmpty() || (restored != null && !restored.isEmpty()));

                updateVisibility();
            }

            @Override
            public void onIssuesReady(List<StoreProduct> purchased, Map<StoreProduct, NamedValue> restored,
                                      Map<StoreProduct, ProductPrice> notPurchased) {
                hasPurchase = (!purchased.isEmpty() || (restored != null && !restored.isEmpty()));

                updateVisibility();
            }

            @Override
            public void onIssuesLoaded(List<StoreProduct> purchased) {
                hasPurchase = !purchased.isEmpty();

                updateVisibility();
            }

            @Override
            public void onError(PurchaseError error) {
                // Any load error hides the button.
                hasPurchase = false;

                updateVisibility();
            }
        };

        IssuePurchasePresenter presenter = new IssuePurchasePresenter(purchaseRepository, billingService,
                billingConnector, callback);

        presenter.loadIssues(getContext());
    }

    private void updateVisibility() {
        // The change is queued on the view's message queue, so it runs on the UI thread.
        // hasPurchase is read when the runnable runs, so the latest value wins.
        post(() -> {
            if (hasPurchase) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both receivers are unregistered here to match their registration in setup.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(transactionReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(resetReceiver);

        // The service is unbound before the field is cleared, since unbindService needs the
        // connection object.
        getContext().unbindService(serviceConnection);
        serviceConnection = null;

        super.onDetachedFromWindow();
    }
}
