/*
 * Builds a paywall inside a PaywallContainer from the configured plan types and drives the in-app
 * purchase through a bound billing service. setView must come first, since nearly every method
 * reads paywallView. onAttach registers the purchase receiver and adds one collapsible element per
 * plan, then expands the first element or makes a lone element fixed. startBillingService binds
 * the service, whose connection callback stores it and registers the activity-result receiver; a
 * buy click registers a one-shot verification receiver and starts the purchase. onDetach
 * unregisters both receivers, and detachView unbinds the service and drops the view.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.ralsavia.billing.ProductPrice;
import com.ralsavia.billing.services.BillingBinder;
import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.configuration.ReaderConfiguration.PaywallType;
import com.ralsavia.paperlitcore.manager.StringUtils;
import com.ralsavia.paperlitsp.presentation.view.CollapsibleElementView;
import com.ralsavia.paperlitsp.presentation.view.activity.ResideMenuActivity;
import com.ralsavia.paperlitsp.presentation.view.component.IssuePriceListener;
import com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextView;
import com.ralsavia.paperlitsp.presentation.view.fragment.BillingResultReceiver;
import com.ralsavia.paperlitsp.presentation.view.paywall.OnPaywallElementAddedListener;
import com.ralsavia.paperlitsp.presentation.view.paywall.PaywallContainer;
import com.ralsavia.paperlitsp.presentation.view.paywall.PaywallListener;
import com.ralsavia.paperlitsp.presentation.view.paywall.PaywallLoginElement;
import com.ralsavia.paperlitsp.presentation.view.paywall.PaywallModel;
import com.ralsavia.paperlitsp.presentation.view.paywall.PaywallPurchaseReceiver;
import com.ralsavia.paperlitsp.presentation.view.paywall.PaywallRegistrationElement;
import com.ralsavia.paperlitsp.presentation.view.paywall.SinglePurchaseView;
import com.ralsavia.paperlitsp.presentation.view.paywall.SubscriptionsView;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.tracking.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class PaywallPresenter implements ServiceConnection, Lifecycle, OnPaywallElementAddedListener, PaywallListener {

    private PaywallContainer paywallView;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; buy clicks do nothing
     * while it is null.
     */
    private BillingSPService billingService;
    /**
     * Built on each service connection and registered for the activity-result action. It is
     * unregistered on disconnect and in onDetach.
     */
    private BillingResultReceiver resultReceiver;
    /**
     * Built on the first registration and reused by later onAttach calls.
     */
    private PaywallPurchaseReceiver purchaseReceiver;

    private AppConfiguration configuration;
    private ConfigItemsView settings;
    private EventTracker analytics;
    /**
     * This field and the two below are package-private and set by PaywallPresenterInjector, not by
     * the constructor. They stay null on an instance built with the constructor alone.
     */
    SsoPresenter purchaseStateChecker;

    /**
     * Opens the registration URL in a browser when the registration element is clicked.
     */
    SsoLoginPresenter urlNavigator;

    /**
     * Receives bind, refresh and onDetach calls, plus the subscriptions view and its
     * restore-purchases request.
     */
    BillingPresenter paywallViewStack;

    private ReaderCallbacks navigator;

    public PaywallPresenter(AppConfiguration configuration,
                            ConfigItemsView settings,
                            EventTracker analytics,
                            ReaderCallbacks navigator) {

        this.configuration = configuration;
        this.settings = settings;
        this.analytics = analytics;
        this.navigator = navigator;
    }



    public void setView(PaywallContainer paywallView) {
        this.paywallView = paywallView;
    }

    public void bind(Context context) {
        // Requires paywallViewStack to be injected before this is called.
        paywallViewStack.onAttach(context);
    }

    public void refresh() {
        paywallViewStack.onStart();
    }

    /**
     * Removes the receiver of broadcasts from billing.
     */
    @Override
    public void onDetach() {
        // When the view or its context is gone, the receivers are left alone and only the billing
        // presenter is detached.
        if (paywallView != null && paywallView.getContext() != null) {
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(paywallView.getContext());
            broadcaster.unregisterReceiver(purchaseReceiver);
            broadcaster.unregisterReceiver(resultReceiver);
        }

        paywallViewStack.onDetach();
    }

    /**
     * Prepares the element for showing actions.
     */
    public void onAttach() {
        registerPurchaseReceiver();
        // Each call adds a fresh element for each configured plan to the container.
        applyConfigurationActions();

    }



    /**
     * Registers a receiver to process purchases.
     */
    private void registerPurchaseReceiver() {
        if (paywallView != null) {
            Context context = paywallView.getContext();
            if (context != null) {
                LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
                // Purchase broadcasts arrive on the local action "BillingService.Purchase".
                final IntentFilter paywallPurchasedFilter = new IntentFilter("BillingService.Purchase");

                // The receiver captures the model present at its first creation. Later onAttach
                // calls reuse it even if the view's model has changed.
                if (purchaseReceiver == null) {
                    PaywallModel paywallModel = paywallView.getModel();
                    purchaseReceiver = new PaywallPurchaseReceiver(this, paywallModel, analytics);
                }

                broadcaster.registerReceiver(purchaseReceiver, paywallPurchasedFilter);
            }
        }
    }

    /**
     * Add paywall actions defined by the configuration.
     */
    private void applyConfigurationActions() {
        // For example, plans [BUY, LOGIN] add a buy element and then a login element, in that
        // order.
        ArrayList<PaywallType> paywallPlans = configuration.getPaywallPlans();

        if (paywallPlans != null && !paywallPlans.isEmpty()) {
            for (PaywallType type : paywallPlans) {
                applyAction(type);
            }
        }

        // Runs even with no plans; with an empty container it changes nothing.
        updateBottomView();
    }

    /**
     * If only one element is shown, makes it non-collapsible.
     * If more than one is shown, expands the first one.
     */
    private void updateBottomView() {
        // With only a BUY element, that element becomes non-collapsible. With BUY and LOGIN
        // elements, the BUY element, being first, is expanded.
        ArrayList<CollapsibleElementView> views = paywallView.getViews();

        if (!views.isEmpty()) {
            int numActions = views.size();
            CollapsibleElementView first = views.get(0);
            if (numActions == 1) {
                first.setCollapsible(false);
            } else {
                first.expand();
            }
        }
    }

    /**
     * Applies the configuration action.
     *
     * @param type an action type.
     */
    private void applyAction(final PaywallType type) {
        // Any other type adds nothing but still re-attaches the opening listeners.
        switch (type) {
            case BUY:
                showBuyPaywall();
                break;
            case SUBSCRIPTIONS:
                showSubscriptionsPaywall();
                break;
            case REGISTRATION:
                showRegistrationPaywall();
                break;
            case LOGIN:
                showLoginPaywall();
                break;
            default:
                break;
        }

        // Runs after every plan, so elements added earlier have the listener set again each time.
        attachOpeningListeners();
    }

    private void attachOpeningListeners() {
        ArrayList<CollapsibleElementView> views = paywallView.getViews();
        for (int index = 0; index < views.size(); index++) {
            CollapsibleElementView paywallElement = views.get(index);
            paywallElement.setOpeningListener(this);
        }
    }


    /**
     * Closes other views, different than the argument.
     *
     * @param elementView the calling element view.
     */
    private void closeOthers(CollapsibleElementView elementView) {
        ArrayList<CollapsibleElementView> views = paywallView.getViews();
        // A single element is never collapsed here.
        if (views.size() > 1) {
            for (CollapsibleElementView view : views) {
                // Compares by identity, so only the exact calling element stays open.
                if (view != elementView) {
                    view.collapse();
                }
            }
        }
    }

    /**
     * Shows the buy button.
     */
    private void showBuyPaywall() {

        // Without a view, model, product id or context, or when the title id is 1, no buy element
        // is added.
        if (!canShowPaywall()) {
            return;
        }

        final PaywallModel model = paywallView.getModel();

        final SinglePurchaseView purchaseView = new SinglePurchaseView(paywallView.getContext());

        // Only onPriceReady reveals the action button; the other state callbacks do nothing here.
        IssuePriceListener issuePriceListener = new IssuePriceListener() {
            // The same event is tracked when the price is ready and when it is unavailable.
            @Override public void onPriceReady() {
                purchaseView.showActionButton();

                analytics.trackEventDetail(model.getStoreProductId(),
                        model.getPublicationId(),
                        "singleissue",
                        model.getPurchaseContext());
            }

            @Override public void onPriceUnavailable() {
                analytics.trackEventDetail(model.getStoreProductId(),
                        model.getPublicationId(),
                        "singleissue",
                        model.getPurchaseContext());
            }

            @Override public void onForSale(ProductPriceTextView priceTextView) {

            }

            @Override public void onSsoLoginRequired(ProductPriceTextView priceTextView) {

            }

            @Override public void onArchived(ProductPriceTextView priceTextView) {

            }

            @Override public void onDownloadable(ProductPriceTextView priceTextView) {

            }

            @Override public void onConsumable(ProductPriceTextView priceTextView) {

            }
        };

        View.OnClickListener productClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener assumes the clicked view is a ProductPriceTextView; any other view
                // would throw ClassCastException.
                ProductPriceTextView textView = (ProductPriceTextView) view;
                ProductPrice price = textView.getPrice();
                // A null price reaches recordPurchase, which then returns without starting a
                // purchase.
                startPurchaseVerification(price);
            }
        };

        purchaseView.bind(model, productClickListener, issuePriceListener);
        paywallView.addView(purchaseView);
    }

    private boolean canShowPaywall() {
        PaywallModel model;
        // The model is fetched and null-checked in one step, and reused below.
        if (paywallView == null
                || (model = paywallView.getModel()) == null) {

            return false;
        }

        String productId = model.getStoreProductId();
        // An empty product id, a missing context or a title id equal to 1 hides the buy element.
        if (StringUtils.isEmpty(productId)
                || paywallView.getContext() == null
                || paywallView.getTitleId() == 1) {
            return false;
        }

        return true;
    }

    /**
     * Shows the paywall content once the purchase verification starts, then starts the purchase.
     *
     * @param price the product.
     */
    private void startPurchaseVerification(final ProductPrice price) {

        // Clicks made before the billing service connects are ignored.
        if (billingService == null || paywallView == null) {
            return;
        }

        final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(paywallView.getContext());

        // Only when the host activity is a ResideMenuActivity does the receiver unregister itself
        // and show the content.
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (paywallView.getActivity() instanceof ResideMenuActivity) {
                    broadcaster.unregisterReceiver(this);
                    paywallView.showContent();
                }
            }
        };

        IntentFilter filter = new IntentFilter(
                "BillingSPService.purchaseVerificationStart");
        // The receiver is registered before the purchase starts, so a verification-start broadcast
        // sent during the purchase is still caught.
        broadcaster.registerReceiver(br, filter);

        recordPurchase(price);
    }

    /**
     * Starts the in-app purchase and tracks it.
     */
    private void recordPurchase(ProductPrice price) {
        PaywallModel model = paywallView.getModel();
        if (model == null || price == null) {
            return;
        }

        // Sets the view's current activity on the service before every purchase.
        billingService.setActivity(paywallView.getActivity());
        billingService.purchase(model.getStoreProductId(), model.getIssueId(),
                "inapp");

        // The campaign is tracked right after the purchase call, with the price's amount and
        // currency code.
        analytics.trackCampaign(model.getStoreProductId(),
                model.getPublicationId(),
                "inapp",
                price.getPrice(),
                price.getPriceCurrencyCode(),
                model.getPurchaseContext());
    }

    /**
     * Shows the subscriptions button.
     */
    private void showSubscriptionsPaywall() {
        if (paywallView != null) {
            PaywallModel model = paywallView.getModel();

            final SubscriptionsView subscriptionView = new SubscriptionsView(paywallView.getContext());
            subscriptionView.bind(paywallView.getModel(), settings);
            // The element is added hidden, and nothing in this class makes it visible.
            subscriptionView.setVisibility(View.GONE);

            paywallViewStack.setView(subscriptionView);
            // Asks the billing presenter to restore purchases for this publication, using the
            // model's tenth field.
            paywallViewStack.restorePurchases(model.getPublicationId(), model.getTenthField());

            paywallView.addView(subscriptionView);
        }
    }

    /**
     * Shows the registration button.
     */
    private void showRegistrationPaywall() {
        // Registration appears only under the conditions checked by isPaywallEnabled.
        if ( !isPaywallEnabled() ) {
            return;
        }


        // Only the first configured SKU selects the login configuration whose register URL is
        // used.
        List<String> skus = configuration.getBillingSkus();
        if (skus.isEmpty()) {
            return;
        }

        String sku = skus.get(0);
        final String url = configuration.getLoginConfig(sku).getRegisterUrl();
        // With no register URL, no registration element is added.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        final Context context = paywallView.getContext();
        if (context == null) {
            return;
        }

        final PaywallRegistrationElement registrationView = new PaywallRegistrationElement(context);

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click hides the loading indicator and then opens the URL in a browser.
                paywallView.hideLoading();
                urlNavigator.openBrowser(context, url);
            }
        };

        registrationView.setupRegistration(configuration, clickListener, settings);
        paywallView.addView(registrationView);
    }

    /**
     * Shows the login button.
     */
    private void showLoginPaywall() {
        if ( !isPaywallEnabled() ) {
            return;
        }


        final PaywallLoginElement loginView = new PaywallLoginElement(paywallView.getContext());
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paywallView.hideLoading();
                // A login click hides loading and hands the view's activity to the navigator.
                navigator.onIssueOpened(paywallView.getActivity());
            }
        };

        loginView.setupLogin(configuration.getPaywallTitle(),
                configuration.getPaywallSubtitle(), clickListener, settings);
        paywallView.addView(loginView);
    }

    /**
     * True only when a view exists, alternative billing is configured, the SSO presenter reports
     * no login, and the title id is not 1.
     */
    private boolean isPaywallEnabled() {
        return paywallView != null
                && configuration.isBillingAlternative()
                && !purchaseStateChecker.isLoggedIn()
                && paywallView.getTitleId() != 1;
    }

    public void startBillingService(Context context) {
        // The connection result arrives later through onServiceConnected and
        // onServiceDisconnected.
        BillingSPService.bind(context, this);
    }

    /**
     * Unbinds the billing service and drops the paywall view.
     */
    public void detachView() {

        // Once this runs, paywallView is null, so later methods that guard it return early.
        Activity activity = paywallView.getActivity();
        if (activity != null) {
            activity.unbindService(this);
        }

        paywallView = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a BillingBinder; it yields the service used for purchases.
        billingService = ((BillingBinder) service).getService();

        if (paywallView != null) {
            Context context = paywallView.getContext();
            if (context != null) {
                // A new result receiver is built on each connection, wrapping the connected
                // service.
                resultReceiver = new BillingResultReceiver(billingService);

                LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
                IntentFilter filter = new IntentFilter("PPReaderActivity.Result.Intent");
                broadcaster.registerReceiver(resultReceiver, filter);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Dropping the reference makes later buy clicks return early.
        billingService = null;

        if (paywallView != null) {
            Context context = paywallView.getContext();
            if (context != null) {
                LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
                broadcaster.unregisterReceiver(resultReceiver);
            }
        }
    }

    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {

        // Precondition: the service must be connected, since billingService is used here without a
        // null check.
        this.billingService.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * After a purchase transaction the paywall hides its content and shows loading.
     */
    @Override
    public void onTransactionFinished() {
        // After a transaction, content is hidden in favour of the loading indicator until
        // something shows it again.
        if (paywallView != null) {
            paywallView.hideContent();
            paywallView.showLoading();
        }
    }

    @Override
    public void onElementAdded(CollapsibleElementView element) {
        // Adding an element collapses every other element in the container.
        closeOthers(element);
    }
}
