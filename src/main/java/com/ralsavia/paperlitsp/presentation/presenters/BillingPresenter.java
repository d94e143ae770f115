/*
 * Binds to the billing service when a restore is requested and, once bound, loads issue purchase
 * data through an IssuePurchasePresenter whose callbacks render the result into a
 * SubscriptionView. Control runs restorePurchases, then connectBilling, then onServiceConnected,
 * then queryPurchases, after which one of the load callbacks fills the view with subscription or
 * transaction status lines and purchase options. billingService is shared by these steps: it is
 * set on connect, cleared on disconnect and in onDetach, and checked before any purchase. setView
 * must come before restorePurchases, and configuration and analyticsTracker must be injected
 * before any status or purchase-option rendering runs.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralsavia.billing.ProductPrice;
import com.ralsavia.billing.services.BillingBinder;
import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.domain.PurchasedTransaction;
import com.ralsavia.paperlitcore.domain.StoreProduct;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitcore.manager.StringUtils;
import com.ralsavia.paperlitcore.value.NamedValue;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.business.interactor.IssueListInteractor;
import com.ralsavia.paperlitsp.presentation.IssuePurchasePresenter;
import com.ralsavia.paperlitsp.presentation.view.SubscriptionView;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.tracking.EventTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingPresenter implements Lifecycle {

    private BillingManager billingClient;
    private IssueListInteractor issueActions;
    private SubscriptionView view;
    private BillingSPService billingService;
    private ServiceConnection billingConnection;
    /**
     * Package-private so that BillingPresenterInjector can set it after construction; it stays
     * null until then, and both status builders read it.
     */
    AppConfiguration configuration;
    /**
     * Set by BillingPresenterInjector after construction; it is used when purchase options are
     * listed and when a purchase starts.
     */
    EventTracker analyticsTracker;

    BillingPresenter(IssueListInteractor issueActions, BillingManager billingClient) {
        this.issueActions = issueActions;
        this.billingClient = billingClient;
    }

    public void onAttach(Context context) {
    }

    public void onStart() {

    }

    @Override
    public void onDetach() {
        // The service is unbound only when a connection was made and the view can still supply a
        // context; billingService is cleared in every case, so later purchase clicks do nothing.
        if (view != null && view.getContext() != null && billingConnection != null) {
            view.getContext().unbindService(billingConnection);
        }
        billingService = null;
    }

    public void setView(SubscriptionView view) {
        this.view = view;
    }


    public void restorePurchases(String platformId, String countryCode) {
        // Without a view nothing happens; the purchase query itself waits until the service
        // binding completes.
        if (view != null) {
            connectBilling(view.getContext(), platformId, countryCode);
        }
    }

    //connect to the Billing service to make the purchases
    private void connectBilling(final Context context, final String platformId, final String countryCode) {
        if (context != null) {
            // Each call builds a new connection and keeps it in billingConnection, which is the
            // one onDetach unbinds.
            billingConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    BillingBinder binder = (BillingBinder) iBinder;
                    BillingPresenter.this.billingService = binder.getService();
                    // The service reference is stored before the query, so IssuePurchasePresenter
                    // is constructed with the bound service.
                    queryPurchases(context, platformId, countryCode);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    BillingPresenter.this.billingService = null;
                }
            };
            BillingSPService.bind(context, billingConnection);
        }
    }

    //query purchase info and show it
    private void queryPurchases(Context context, final String platformId, final String countryCode) {
        // onIssuesReady takes the subscription path and onLegacyIssuesReady takes the
        // per-transaction path; both then list purchasable products with the same platform and
        // country filter.
        IssuePurchasePresenter.ViewCallback loadListener = new IssuePurchasePresenter.ViewCallback() {
            @Override
            public void onEmpty() {
                view.onClose();
            }

            @Override
            public void onLegacyIssuesReady(List<StoreProduct> products, final Map<StoreProduct, PurchasedTransaction> transactions, Map<StoreProduct, ProductPrice> prices) {
                showTransactions(transactions);
                showPurchasable(prices, platformId, countryCode);
            }

            @Override
            public void onIssuesReady(List<StoreProduct> products, final Map<StoreProduct, NamedValue> subsMap, Map<StoreProduct, ProductPrice> prices) {
                showSubscriptions(subsMap);
                showPurchasable(prices, platformId, countryCode);
            }
            @Override
            public void onIssuesLoaded(List<StoreProduct> issues) {
                // An empty issue list leaves the view unchanged here.
                if (!issues.isEmpty()) {
                    showPurchaseState();
                }
            }
            @Override
            public void onError(PurchaseError error) {
                view.showMessage(error.getMessage());
            }
        };

        IssuePurchasePresenter purchasePresenter = new IssuePurchasePresenter(issueActions, billingService, billingClient, loadListener);
        purchasePresenter.loadIssues(context);
    }

    private void showPurchaseState() {
        if (view != null && view.getContext() != null) {
            view.showRestoreButton();
            view.onSubscribe();
        }
    }

    @Deprecated
    private void showTransactions(Map<StoreProduct, PurchasedTransaction> subsMap) {
        if (view != null) {
            if (view.getContext() != null) {
                view.setTitle();
                // With at least one transaction the buy button is hidden and one status line per
                // product is shown; with none, the buy button is offered instead.
                if (!subsMap.isEmpty()) {
                    view.hidePurchaseButton();

                    for (StoreProduct product : subsMap.keySet()) {
                        String purchaseState = consumableStatus(product, subsMap.get(product));
                        view.showMessage(product.getTitle(), purchaseState);
                    }
                } else {
                    view.showPurchaseButton();
                }
            }
        }
    }

    private void showSubscriptions(Map<StoreProduct, NamedValue> subsMap) {
        if (view != null) {
            if (view.getContext() != null) {
                view.setTitle();
                // Same layout rule as showTransactions, but each status line comes from the
                // subscription's stored value rather than from a transaction.
                if (!subsMap.isEmpty()) {
                    view.hidePurchaseButton();

                    for (StoreProduct product : subsMap.keySet()) {
                        String purchaseState = subscriptionStatus(subsMap.get(product));
                        view.showMessage(product.getTitle(), purchaseState);
                    }
                } else {
                    view.showPurchaseButton();
                }
            }
        }
    }
    private String subscriptionStatus(NamedValue subscriptionValue) {
        String subStatus = null;

        // When the paywall is blocking, a fixed active-subscription text is used and the stored
        // value is not read.
        if (configuration.isPaywallBlocking()) {
            subStatus = view.getContext().getString(R.string.sp_active_subscription_description);
        } else {
            // Otherwise the value is parsed as a date-time and reformatted into the expire
            // message; if parsing fails or formatting gives an empty string, the result stays
            // null.
            String startDate = subscriptionValue.getValue();
            final Date subscriptionStartDate = RalsaviaUtilities.parseDateTime(startDate);

            if (subscriptionStartDate != null) {
                final String subExpireDateStr = RalsaviaUtilities.formatDate(subscriptionStartDate);

                if (!StringUtils.isEmpty(subExpireDateStr)) {
                    subStatus = String.format(view.getContext().getString(R.string.sp_active_subscription_expire), subExpireDateStr);
                }
            }
        }
        return subStatus;
    }

    @Deprecated
    private String consumableStatus(StoreProduct product, PurchasedTransaction purchaseInfo) {
        String consStatus = null;

        if (configuration.isPaywallBlocking()) {
            consStatus = view.getContext().getString(R.string.sp_active_subscription_description);
        } else {
            // The expiry is the purchase date plus the product's duration in days; for example, a
            // purchase on day D of a 30-day product yields D+30, which is then formatted into the
            // expire message.
            Date subscriptionExpireDate = RalsaviaUtilities.addDays(purchaseInfo.getDate(), product.getDurationInDays());

            if (subscriptionExpireDate != null) {
                final String subExpireDateStr = RalsaviaUtilities.formatDate(subscriptionExpireDate);

                consStatus = String.format(view.getContext().getString(R.string.sp_active_subscription_expire),
                                subExpireDateStr);

                if (StringUtils.isEmpty(consStatus)) {
                    consStatus = null;
                } else if (product.getType().equals("consumable")) {
                    consStatus = consStatus.concat(", " + remainingConsumables(product, purchaseInfo));
                }
            }
        }
        return consStatus;
    }

    private String remainingConsumables(StoreProduct product, PurchasedTransaction purchases) {
        String remaining;

        if (view != null && view.getContext() != null) {
            // The count is the product's issue total minus the issue ids already in the
            // transaction: 5 issues with 3 ids gives 2, which selects the formatted text; 0 and 1
            // use fixed texts, and a negative result also falls to the formatted branch.
            final int alreadyPurchased = product.getNumberOfIssues() - purchases.getIssueIds().size();

            final Context context = view.getContext();
            switch (alreadyPurchased) {
                case 0:
                    remaining = String.valueOf(context.getString(R.string.sp_no_remaining_consumable));
                    break;
                case 1:
                    remaining = String.valueOf(context.getString(R.string.sp_one_remaining_consumable));
                    break;
                default:
                    remaining = String.format(context.getString(R.string.sp_more_remaining_consumable), alreadyPurchased);
                    break;
            }
        } else {
            // Without a view the suffix is empty, so the caller appends only the comma and space.
            remaining = "";
        }

        return remaining;
    }

    private void showPurchasable(final Map<StoreProduct, ProductPrice> priceMap, final String platformId, final String countryCode) {
        if (view != null) {
            Context context = view.getContext();
            if (context != null) {
                // The restore state is applied and the spinner hidden before any option is added.
                view.onRestore();
                view.hideSpinner();

                // Options are listed only when prices are available and the service is still
                // bound, because a click needs billingService.
                if (!priceMap.isEmpty() && billingService != null) {
                    final Set<StoreProduct> storeProductSet = priceMap.keySet();
                    final List<StoreProduct> trackedProducts = new ArrayList<>(storeProductSet.size());
                    for (final StoreProduct product : storeProductSet) {
                        // A null platform or country id turns the availability filter off, so
                        // every priced product is shown.
                        if (platformId == null || countryCode == null || product.isAvailableFor(countryCode, platformId)) {
                            // The click handler looks the price up again in priceMap when the
                            // click happens, then starts tracking and the purchase.
                            view.showPurchaseOption(product, priceMap.get(product), clickedView -> {
                                ProductPrice priceInfo = priceMap.get(product);
                                trackPurchase(product.getStoreProductId(), product.getStoreProductId(),
                                        priceInfo.getPrice(), priceInfo.getPriceCurrencyCode());
                            });
                            view.showSpinner();
                            // Only the products actually shown are collected, and they are
                            // reported to analytics in one call after the loop.
                            trackedProducts.add(product);
                        }
                    }
                    analyticsTracker.trackProducts(trackedProducts);
                }
            }
        }
    }

    private void trackPurchase(String productId, String sku, String cost, String currency) {
        // Clicks that arrive after a disconnect or detach are ignored because billingService is
        // then null; the purchase is requested with the "subs" type, and the same type is sent
        // with the tracked event.
        if (billingService != null) {
            // verify
            billingService.purchase(productId, sku, "subs");
            analyticsTracker.trackEventDetails(productId, sku, "subs", cost, currency);
        }
    }
}
