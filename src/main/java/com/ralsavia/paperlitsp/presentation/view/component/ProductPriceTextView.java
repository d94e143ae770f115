/*
 * A button that shows an issue's access-state label or, for issues on sale, the store price from a
 * bound billing service, and reports state changes to an IssuePriceListener. A bind call stores
 * the issue, sets the label and tells the listener the state. Price requests go to the billing
 * service, and the answer arrives in onPriceLoaded or onPriceFailed. On attach it binds the
 * service and registers a local broadcast receiver for purchase updates, a different one in
 * billing test mode. On detach it drops the issue, resets the listener to itself and undoes both.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ralsavia.billing.PriceListener;
import com.ralsavia.billing.ProductPrice;
import com.ralsavia.billing.services.BillingBinder;
import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.catalog.PublicationRepository;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.dispatch.IssueSource;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import com.ralsavia.paperlitsp.dispatch.IssueUpdateReceiver;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.view.PPButton;

import java.util.ArrayList;
import java.util.List;

public class ProductPriceTextView extends PPButton implements
        ServiceConnection, PriceListener, IssuePriceListener {

    PublicationRepository dataManager;
    AppConfiguration config;
    android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    IssueStatusUpdater billingHelper;
    private BillingSPService billingService;
    /**
     * Registered in onAttachedToWindow only when billing test mode is off, and unregistered on
     * detach.
     */
    private BroadcastReceiver transactionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to successful transactions for the bound issue. An issue already archived
            // (labelled read) is left alone.
            if (intent.getBooleanExtra("BillingService.transactionResult", false)) {
                // billingService is null before the connection and after detach, so purchase
                // updates arriving then are ignored.
                if (issue != null && billingService != null
                        && (billingService.isPurchased(issue.getIssueIndex()))) {
                    Logger.debug("Received purchased update event for "
                            + issue.getPublicationId() + "/" + issue.getIssueId() + ";");
                    if (!issue.getAccessState().equals(IssueAccessState.ARCHIVED)) {
                        setText(R.string.sp_download);
                        // Goes to whichever listener the last price request installed, or to this
                        // view's own empty callbacks.
                        listener.onDownloadable(ProductPriceTextView.this);
                    }
                }
            }
        }
    };
    private String productType;
    private IssueModel issue;
    private boolean requiresSubscriptionCheck;
    /**
     * Starts as this view, whose listener callbacks are empty. requestPrice replaces it with the
     * caller's listener, and detach resets it.
     */
    private IssuePriceListener listener;
    /**
     * Last price applied by onPriceLoaded; null until then, and not cleared on detach.
     */
    private ProductPrice price;
    private IssueUpdateReceiver firebaseBillingReceiver;
    /**
     * Used only in billing test mode. It hands the bound issue, as a list of zero or one, to the
     * update receiver, and clear re-applies the status text.
     */
    private IssueSource firebaseCallbacks = new IssueSource() {
        @Override
        public List<IssueModel> getIssues() {
            List<IssueModel> issues = new ArrayList<>();
            if (issue != null) {
                issues.add(issue);
            }
            return issues;
        }

        @Override
        public void clear() {
            if (issue != null) {
                // The state's own label is passed as the override. For a for-sale issue this shows
                // that label and requests the price with this view as the listener.
                updateStatusText(ProductPriceTextView.this, issue.getAccessState().getLabelRes());
                if (issue.getAccessState().equals(IssueAccessState.DOWNLOADABLE)) {
                    listener.onDownloadable(ProductPriceTextView.this);
                }
            }
        }
    };

    public ProductPriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ProductPriceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            Injector.inject(this);
            // The product type: in-app or subscription
            productType = readProductType(context, attrs);
            listener = this;
        }
        // Read even in edit mode, unlike injection and the product type.
        readAllCapsAttribute(context, attrs);
    }

    private void readAllCapsAttribute(Context context, AttributeSet attrs) {
        // Index 0 of the IssuePriceTextView styleable decides whether price requests also require
        // the newsstand to be inactive. It defaults to false.
        requiresSubscriptionCheck = false;
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.IssuePriceTextView, 0, 0);

        try {
            requiresSubscriptionCheck = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    private String readProductType(Context context, AttributeSet attrs) {

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProductPriceTextViewType);
        try {
            // A value of 0 means subscription. Any other value, including the default of 1 when
            // the attribute is absent, means in-app.
            if (a.getInt(0, 1) == 0) {
                return "subs";
            } else {
                return "inapp";
            }
        } finally {
            a.recycle();
        }
    }

    public void bindIssueById(int issueIndex, String productIdentifier, IssuePriceListener ipl) {
        // Reuses the bound model when there is one, overwriting only its index and the product id,
        // which is kept in the subtitle.
        if (issue == null) {
            issue = new IssueModel();
        }
        issue.setIssueIndex(issueIndex);
        issue.setSubtitle(productIdentifier);

        requestPrice(ipl);
    }

    public void requestPrice(IssuePriceListener ipl) {
        // The listener and tag are set even before the service connects. In that case
        // onServiceConnected sends the request, using this view as the listener.
        if (canRequestPrice()) {
            if (issue != null) {
                String productId = issue.getSubtitle();
                if (!TextUtils.isEmpty(productId)) {
                    listener = ipl;
                    setTag(productId);
                    if (billingService != null) {
                        billingService.requestProductPrice(productId, productType, this);
                    }
                }
            }
        }
    }

    private boolean canRequestPrice() {
        // True when no check is required, or when the configuration reports the newsstand as
        // inactive.
        return !requiresSubscriptionCheck || requiresSubscriptionCheck && config.isNewsstandInactive();
    }

    private void bindBillingService(Context context) {
        // Binds only once; this view is the connection, so the service arrives in
        // onServiceConnected.
        if (billingService == null) {
            BillingSPService.bind(context, this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        if (!isInEditMode()) {
            super.onAttachedToWindow();
            // Injection runs again on every attach, on top of the run in initialize.
            Injector.inject(this);
            if (canRequestPrice()) {
                bindBillingService(getContext());
            }
            // Detach picks the receiver to unregister by the same flag, so the flag must keep its
            // value while the view is attached.
            if (config.isBillingTestMode()) {
                firebaseBillingReceiver = new IssueUpdateReceiver(firebaseCallbacks, billingHelper);
                localBroadcastManager.registerReceiver(firebaseBillingReceiver,
                        new IntentFilter("FirebaseBillingReceiver.updateIntent"));
            } else {
                localBroadcastManager.registerReceiver(transactionReceiver,
                        new IntentFilter("BillingService.transactionsUpdated"));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            // With issue cleared, late price answers and purchase broadcasts skip their updates.
            // Resetting listener sends any remaining callbacks to this view's empty ones.
            issue = null;
            listener = this;

            if (billingService != null) {
                // Unbinds only if the connection has delivered a service.
                getContext().unbindService(this);
            }
            billingService = null;

            if (config.isBillingTestMode()) {
                localBroadcastManager.unregisterReceiver(firebaseBillingReceiver);
            } else {
                localBroadcastManager.unregisterReceiver(transactionReceiver);
            }

            super.onDetachedFromWindow();
        }
    }

    @Override
    public void onPriceLoaded(String productId, ProductPrice productPrice) {
        // If view has been detached in the meantime, avoid the set up
        if (issue != null) {
            String iId = issue.getSubtitle();
            // The price is applied only for the bound product id, and only while the text is empty
            // or equals the buy label ignoring case. For example, BUY becomes the store price, but
            // a download label is kept.
            if (iId != null && iId.equals(productId) && (TextUtils.isEmpty(getText())
                    || getText().toString().equalsIgnoreCase(getContext().getString(R.string.sp_buy)))) {
                setText(productPrice.getPrice());
                listener.onPriceReady();
                Logger.debug("Setting price " + productPrice + " for productId " + productId);
                price = productPrice;
            }
        }
    }

    @Override
    public void onPriceFailed() {
        if (issue != null) {
            Logger.debug("Error retrieving the product price for product id " + issue.getSubtitle());
        }
        // Called even when no issue is bound.
        listener.onPriceUnavailable();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Assumes the binder is a BillingBinder. If it yields no service, binding is attempted
        // again.
        billingService = ((BillingBinder) service).getService();

        if (billingService == null) {
            bindBillingService(getContext());
        } else if (issue != null) {
            String productId = issue.getSubtitle();
            if (hasProductId(productId)) {
                billingService.requestProductPrice(productId, productType, this);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        billingService = null;
    }

    /**
     * These empty IssuePriceListener callbacks let the view act as its own default listener.
     */
    @Override
    public void onPriceReady() {
    }

    @Override
    public void onPriceUnavailable() {
    }

    @Override
    public void onForSale(ProductPriceTextView textView) {
    }

    @Override
    public void onSsoLoginRequired(ProductPriceTextView textView) {
    }

    @Override
    public void onArchived(ProductPriceTextView textView) {
    }

    @Override
    public void onDownloadable(ProductPriceTextView textView) {
    }

    @Override
    public void onConsumable(ProductPriceTextView textView) {
    }

    public void bind(IssueModel issue, IssuePriceListener ipl) {
        bindIssue(issue, ipl, R.string.empty);
    }

    public void bindIssue(IssueModel issue, IssuePriceListener ipl, int overrideResText) {
        this.issue = issue;
        // The label is set before the listener hears the state, so the listener already sees the
        // new text.
        updateStatusText(ipl, overrideResText);
        dispatchStatusAction(ipl);
    }

    protected void updateStatusText(IssuePriceListener ipl, int overrideText) {
        String productId = issue.getSubtitle();
        IssueAccessState state = issue.getAccessState();
        // Every state first shows its own label; only the for-sale state may change it below.
        setText(state.getLabelRes());
        if (state.equals(IssueAccessState.FORSALE)) {
            // With an override other than R.string.empty, the override text is shown and the price
            // request uses this view as the listener. Without one, the caller's listener receives
            // the price callbacks. Either way, a request goes out only when the subtitle holds a
            // product id.
            if (overrideText != R.string.empty) {
                setText(overrideText);
                if (hasProductId(productId)) {
                    requestPrice(this);
                }
            } else {
                if (hasProductId(productId)) {
                    requestPrice(ipl);
                }
            }
        }
        Logger.debug("Updating text for issueStatus: " + state + ". Issue is free: " +
                issue.isLocked() + ". Text: " + getText());
    }

    private void dispatchStatusAction(IssuePriceListener ipl) {
        IssueAccessState issueStatus = issue.getAccessState();
        // A state other than these five reaches no callback.
        if (issueStatus.equals(IssueAccessState.FORSALE)) {
            ipl.onForSale(this);
        } else if (issueStatus.equals(IssueAccessState.FORSSOLOGIN)) {
            ipl.onSsoLoginRequired(this);
        } else if (issueStatus.equals(IssueAccessState.ARCHIVED)) {
            ipl.onArchived(this);
        } else if (issueStatus.equals(IssueAccessState.DOWNLOADABLE)) {
            ipl.onDownloadable(this);
        } else if (issueStatus.equals(IssueAccessState.CONSUMABLE)) {
            ipl.onConsumable(this);
        }
    }

    protected boolean hasProductId(String productId) {
        // Any non-null, non-empty string counts as a product id.
        return !TextUtils.isEmpty(productId);
    }

    public String getProductType() {
        return productType;
    }

    protected IssueModel getIssueModel() {
        return issue;
    }

    public ProductPrice getPrice() {
        return price;
    }
}
