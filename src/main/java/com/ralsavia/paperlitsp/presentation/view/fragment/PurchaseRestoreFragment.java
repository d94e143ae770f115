/*
 * A modal dialog offering up to three actions, each shown only when its AppConfiguration flag
 * allows it: restore purchases, a subscriber action and coupon redemption. Restoring hides the
 * options, shows a progress bar, listens for the local "BillingService.transactionsUpdated"
 * broadcast and binds to the billing service; once connected, the service is asked to restore and
 * is unbound again. When the broadcast arrives the dialog shows a toast and closes. The other two
 * actions hand off to couponRedeemer and close at once.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.billing.services.BillingBinder;
import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;

public class PurchaseRestoreFragment extends ModalDialogFragment {

    @BindView(R.id.close)
    ImageView close;
    @BindView(R.id.logo)
    ImageView logo;
    @BindView(R.id.restore_purchase_button)
    Button restoreButton;
    @BindView(R.id.subscriber_purchase_button)
    Button subscriberButton;
    @BindView(R.id.redeem_coupon_purchase_button)
    Button redeemButton;
    @BindView(R.id.restore_purchase_progress)
    ProgressBar progressBar;
    @BindView(R.id.restore_purchase_layout)
    RelativeLayout restoreLayout;
    @BindView(R.id.subscriber_purchase_layout)
    RelativeLayout subscriberLayout;
    @BindView(R.id.redeem_purchase_layout)
    RelativeLayout redeemLayout;

    AppConfiguration settings;

    BitmapDrawableLoader imageLoader;

    ReaderCallbacks couponRedeemer;

    /**
     * Takes no arguments; all setup happens in onCreate and onCreateView.
     */
    public static PurchaseRestoreFragment getViews() {
        PurchaseRestoreFragment rpv = new PurchaseRestoreFragment();
        return rpv;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // settings, imageLoader and couponRedeemer are not assigned in this class, and
        // onCreateView reads them, so injection must come first.
        Injector.inject(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Covers a dialog that goes away before the restore broadcast arrives; unregistering a
        // receiver that was never registered does nothing in LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(restoreReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rc = inflater.inflate(R.layout.restore_purchases, container, false);

        ButterKnife.bind(this, rc);

        loadLogo();

        // The close icon is tinted with the primary tint colour and only dismisses the dialog.
        bindIconClick(close,
                R.color.primary_tint_color_1,
                v -> {
                    dismiss();
                });

        setupRestoreButton();

        setupSubscriberButton();

        setupRedeemButton();

        return rc;
    }

    private void setupRestoreButton() {
        // Without billing the whole row is hidden and no listener is set.
        if (!settings.isBillingAvailable()) {
            restoreLayout.setVisibility(View.GONE);
        } else {
            restoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restorePurchases();
                }
            });
        }
    }

    private void restorePurchases() {
        // All option rows are hidden so no second action can start while the restore runs.
        restoreLayout.setVisibility(View.GONE);
        subscriberLayout.setVisibility(View.GONE);
        redeemLayout.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);

        FragmentActivity activity = getActivity();

        if (activity != null) {
            // The receiver is registered before the service is bound, so a broadcast sent once the
            // restore starts is not missed.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(restoreReceiver,
                    new IntentFilter("BillingService.transactionsUpdated"));
            // Binding uses the application context, the same one onServiceConnected unbinds from;
            // nothing happens if the fragment has no activity.
            BillingSPService.bind(activity.getApplicationContext(),
                    serviceConnection);
        }
    }

    private void setupSubscriberButton() {
        if (!settings.isBillingAlternative()) {
            subscriberLayout.setVisibility(View.GONE);
        } else {
            // The subscriber row follows isBillingAlternative; a tap calls onViewReady on
            // couponRedeemer and closes the dialog.
            subscriberButton.setOnClickListener(v -> {
                couponRedeemer.onViewReady();
                dismiss();
            });
        }
    }

    private void setupRedeemButton() {
        //If coupon redemption is not available, don't set the listener and hide the view
        if (!settings.isBillingSandbox()) {
            redeemLayout.setVisibility(View.GONE);
        } else {
            redeemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is passed before dismiss, while the fragment is still attached.
                    couponRedeemer.onFragmentResumed(getActivity());
                    dismiss();
                }
            });
        }
    }

    BroadcastReceiver restoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver removes itself first, so it handles only one broadcast per
            // registration.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            // isAdded guards getResources and dismiss, which need an attached fragment.
            if (isAdded()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.sp_restore_completed_title), Toast.LENGTH_LONG).show();

                dismiss();
            }
        }
    };

    private void loadLogo() {
        // The dimension is a float in pixels, truncated to int as the loader's maximum size.
        int maxSize = (int) getResources().getDimension(R.dimen.purchase_restore_logo_height);
        BitmapDrawable logoDrawable = imageLoader.load("newsstand-header-logo", maxSize);
        logo.setImageDrawable(logoDrawable);
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ((BillingBinder) binder).getService().restorePurchases(getContext(), null, "restore");

            // The restore request is sent once per connection, then the service is unbound; if the
            // fragment has lost its activity by then, the binding is left in place.
            FragmentActivity activity = getActivity();

            if (activity != null) {
                Context appContext = activity.getApplicationContext();
                if (appContext != null) {
                    appContext.unbindService(this);
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };
}
