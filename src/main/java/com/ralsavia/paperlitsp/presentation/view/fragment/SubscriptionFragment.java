/*
 * Shows the user's active subscriptions and the subscription products on offer in a modal dialog
 * driven by an injected BillingPresenter. In onActivityCreated the fragment injects its
 * dependencies, becomes the presenter's view, registers a local receiver for
 * "BillingService.Purchase" broadcasts and asks the presenter to restore purchases. The presenter
 * then calls back through the SubscriptionView methods, which clear, show or hide the active and
 * not-active layouts and add one inflated row for each subscription or product. The receiver is
 * unregistered in onDestroyView and the presenter is detached in onDestroy.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralsavia.billing.ProductPrice;
import com.ralsavia.paperlitcore.configuration.LabelResolver;
import com.ralsavia.paperlitcore.domain.Ribbon;
import com.ralsavia.paperlitcore.domain.StoreProduct;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.presenters.BillingPresenter;
import com.ralsavia.paperlitsp.presentation.view.SubscriptionView;
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextView;
import com.ralsavia.paperlitsp.presentation.view.paywall.PaywallListener;
import com.ralsavia.paperlitsp.presentation.view.paywall.PaywallPurchaseReceiver;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.view.PPTextView;

public class SubscriptionFragment extends ModalDialogFragment implements PaywallListener, SubscriptionView {

    @Inject BillingPresenter subscriptionPresenter;
    @Inject EventTracker tracker;

    @BindView(R.id.fragment_issue_subscriptions_layout_active) LinearLayout subscriptionsLayoutActive;
    @BindView(R.id.fragment_issue_subscriptions_layout_not_active) LinearLayout subscriptionsNotActiveLayout;

    @BindView(R.id.close) ImageView close;

    private PaywallPurchaseReceiver paywallReceiver;
    /**
     * Holds the binding made in onCreateView so that onDestroyView can release the bound views.
     */
    private Unbinder unbinder;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sso_subscription, container, false);
        unbinder = ButterKnife.bind(this, root);

        bindIconClick(close, R.color.primary_tint_color_1, (v) -> {
            dismiss();
        });
        setupDescription(root);
        return root;
    }

    private void setupDescription(View view) {
        PPTextView description = view.findViewById(R.id.subs_not_active_desc);
        // LabelResolver picks the label's resource id for this context, and getString turns it
        // into text here.
        String lbl = getString(new LabelResolver().getPaywallLabel(getContext()));
        description.setText(lbl);
    }

    @Override public void onDestroyView() {
        // Hides the keyboard before super.onDestroyView, while getView() still returns the root.
        RalsaviaUtilities.hideKeyboard(getContext(), (ViewGroup) getView());
        super.onDestroyView();
        unbinder.unbind();
        LocalBroadcastManager.getInstance(getContext())
                        .unregisterReceiver(paywallReceiver);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        subscriptionPresenter.onDetach();
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerPaywallReceiver();
        loadSubscriptions();
    }

    private void registerPaywallReceiver() {
        Injector.inject(this);
        subscriptionPresenter.setView(this);
        if (paywallReceiver == null) {
            // Built once and then reused, so when the view is recreated within the same fragment,
            // the receiver unregistered in onDestroyView is registered again.
            paywallReceiver = new PaywallPurchaseReceiver(this, null, tracker);
        }
        LocalBroadcastManager.getInstance(getContext())
                        .registerReceiver(paywallReceiver, new IntentFilter("BillingService.Purchase"));
    }

    private void loadSubscriptions() {
        // Both arguments are null; the results arrive through the view callbacks below.
        subscriptionPresenter.restorePurchases(null, null);
    }

    @Override public void hideProgress() {
        // Controls the loading indicator of the hosting activity, which must be a
        // PPNativeHomeActivity; with no activity attached, the call does nothing.
        if (getActivity() != null) {
            ((PPNativeHomeActivity) getActivity()).setLoadingVisibility(View.VISIBLE);
        }
    }

    @Override public void onPageChanged(int page, int total) {

    }

    @Override public void showEmptyState() {
        if (getActivity() != null) {
            ((PPNativeHomeActivity) getActivity()).setLoadingVisibility(View.GONE);
        }
    }

    @Override public Context getContext() {
        // Returns the application context, not the activity, or null once the fragment is
        // detached, so inflation, colour lookup and broadcast registration in this class all use
        // the application context.
        FragmentActivity a = getActivity();
        return a != null ? a.getApplicationContext() : null;
    }

    @Override public void showMessage(String message) {}

    @Override public void onTransactionFinished() {}

    private void setVisibility(View v, int visibility) {
        if (v != null) v.setVisibility(visibility);
    }

    private void clearLayout(LinearLayout l) {
        // Keeps the first child and removes the rest; for example, a layout holding a header and
        // three rows ends up with only the header.
        if (l != null) {
            View singleView = l.getChildAt(0);
            l.removeAllViews();
            l.addView(singleView);
        }
    }

    private View createSubscriptionView(LinearLayout parent, String name, String desc) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemLayout = inflater.inflate(R.layout.subscription_view, parent, false);
        PPTextView nameTxt = (PPTextView) itemLayout.findViewById(R.id.subscription_view_name);
        nameTxt.setText(name);

        PPTextView descTxt = (PPTextView) itemLayout.findViewById(R.id.subscription_view_description);
        if (desc != null) {
            descTxt.setText(desc);
            descTxt.setVisibility(View.VISIBLE);
        } else {
            descTxt.setVisibility(View.GONE);
        }
        return itemLayout;
    }

    @Override public void onClose() {}

    /**
     * The presenter's callbacks act on the two layouts: showPurchaseButton and hidePurchaseButton
     * hide and show the active list, showSpinner and hideSpinner show and hide the not-active
     * list, and setTitle and onRestore clear them.
     */
    @Override public void showPurchaseButton() {
        setVisibility(subscriptionsLayoutActive, View.GONE);
    }

    @Override public void hidePurchaseButton() {
        setVisibility(subscriptionsLayoutActive, View.VISIBLE);
    }

    @Override public void setTitle() {
        clearLayout(subscriptionsLayoutActive);
    }

    @Override public void showRestoreButton() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemLayout = inflater.inflate(R.layout.subscription_view, subscriptionsNotActiveLayout, false);
        PPTextView notFound = itemLayout.findViewById(R.id.subscription_view_name);
        // Adds one row whose name reads sp_no_subscriptions; its description and button keep the
        // defaults from the row layout.
        notFound.setText(getText(R.string.sp_no_subscriptions));
        subscriptionsNotActiveLayout.addView(itemLayout);
    }

    @Override public void showMessage(String name, String description) {
        View itemLayout = createSubscriptionView(subscriptionsLayoutActive, name, description);
        // Active subscription rows get the primary background colour; product rows take theirs
        // from a best-offer ribbon when they have one.
        itemLayout.setBackgroundColor(CompatUtils.getColor(getContext(), R.color.primary_background_color_1));
        subscriptionsLayoutActive.addView(itemLayout);
    }

    @Override public void hideSpinner() {
        setVisibility(subscriptionsNotActiveLayout, View.GONE);
    }

    @Override public void onSubscribe() {}

    @Override public void showSpinner() {
        setVisibility(subscriptionsNotActiveLayout, View.VISIBLE);
    }

    @Override public void onRestore() {
        clearLayout(subscriptionsNotActiveLayout);
    }

    @Override public void showPurchaseOption(StoreProduct product, ProductPrice price, View.OnClickListener clickListener) {
        if (subscriptionsNotActiveLayout != null) {
            View itemLayout = createSubscriptionView(subscriptionsNotActiveLayout, product.getTitle(), product.getDescription());
            TextView ribbonTxt = (TextView) itemLayout.findViewById(R.id.ribbon);
            // With a best offer, the ribbon's text, text colour and the row background come from
            // the Ribbon, and only the first layer of the ribbon's LayerDrawable is tinted with
            // SRC_IN, so that layer keeps its shape but takes the ribbon colour.
            if (product.hasBestOffer()) {
                ribbonTxt.setVisibility(View.VISIBLE);
                Ribbon ribbon = product.getBestOffer();
                ribbonTxt.setText(ribbon.getRibbonText());
                ribbonTxt.setTextColor(ribbon.getRibbonTextColor());
                itemLayout.setBackgroundColor(ribbon.getTitleColor());
                ((LayerDrawable) ribbonTxt.getBackground())
                                          .getDrawable(0)
                                          .setColorFilter(ribbon.getRibbonColor(), PorterDuff.Mode.SRC_IN);
            } else {
                ribbonTxt.setVisibility(View.GONE);
            }
            // The button shows the formatted price and runs the listener passed in by the caller,
            // so the purchase itself is handled outside this fragment.
            ProductPriceTextView buyBtn = (ProductPriceTextView) itemLayout.findViewById(R.id.subscription_view_button);
            buyBtn.setText(price.getPrice());
            buyBtn.setVisibility(View.VISIBLE);
            buyBtn.setOnClickListener(clickListener);
            subscriptionsNotActiveLayout.addView(itemLayout);
        }
    }
}
