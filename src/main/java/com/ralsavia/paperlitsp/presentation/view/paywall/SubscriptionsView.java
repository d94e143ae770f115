/*
 * Collapsible paywall element that lists subscriptions and reacts to SubscriptionView callbacks.
 * bind must run first: it caches the purchasable, active and subscriptions-and-policy layouts,
 * stores the live configuration, and sets and styles the description. After that,
 * showPurchaseOption appends priced items to the purchasable layout and the two-argument
 * showMessage appends plain items to the active layout. Most other callbacks only toggle
 * visibility or clear one of those layouts. Each cached layout is null-checked, so before bind
 * those calls do nothing.
 */
package com.ralsavia.paperlitsp.presentation.view.paywall;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsavia.billing.ProductPrice;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.configuration.LabelResolver;
import com.ralsavia.paperlitcore.domain.Ribbon;
import com.ralsavia.paperlitcore.domain.StoreProduct;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.colors.ColorResourceMap;
import com.ralsavia.paperlitsp.presentation.view.CollapsibleElementView;
import com.ralsavia.paperlitsp.presentation.view.SubscriptionView;
import com.ralsavia.reader.view.PPTextView;

import java.util.ArrayList;

public final class SubscriptionsView extends CollapsibleElementView
        implements SubscriptionView
{
    /**
     * Every item view created by showPurchaseOption or showMessage is appended here. Entries are
     * only added, so removeAllViews in onRestore or setTitle detaches views from their layout but
     * leaves them in this list.
     */
    private final ArrayList<SubscriptionItemView> subscriptionViews = new ArrayList<>();

    private PaywallModel model;
    /**
     * Null until bind; applyDescriptionStyles checks it, and item binds pass it on as it is.
     */
    private ConfigItemsView liveConfigurationListener;
    private LinearLayout subscriptionsAndPolicyLayout;
    private LinearLayout purchasableSubscriptionsLayout;
    private LinearLayout activeSubscriptionsLayout;

    public SubscriptionsView(Context context) {
        this(context, null, 0);
    }

    public SubscriptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getTitleId() {
        return R.string.sp_subscriptions;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.paywall_element_subscriptions;
    }

    public void bind(@NonNull final PaywallModel model, @NonNull final ConfigItemsView liveConfigurationListener) {
        super.setup(liveConfigurationListener);
        this.model = model;
        // A failed lookup leaves a layout field null, and the callbacks below guard against that.
        this.subscriptionsAndPolicyLayout = (LinearLayout) findViewById(R.id.subscriptions_and_policy_layout);
        this.purchasableSubscriptionsLayout = (LinearLayout) findViewById(R.id.purchasable_subscriptions);
        this.activeSubscriptionsLayout = (LinearLayout) findViewById(R.id.active_subscriptions);
        // Assigned before applyDescriptionStyles, which reads this field rather than the
        // parameter.
        this.liveConfigurationListener = liveConfigurationListener;

        showDescription();
        applyDescriptionStyles();
    }

    private void showDescription() {
        LabelResolver labelResolver = new LabelResolver();
        // LabelResolver picks the paywall label resource for this context, and it is set as the
        // description text.
        int labelId = labelResolver.getPaywallLabel(getContext());
        PPTextView description = (PPTextView) findViewById(R.id.description);
        description.setText(labelId);
    }

    private void applyDescriptionStyles() {
        PPTextView description = (PPTextView) findViewById(R.id.description);
        if (liveConfigurationListener != null) {
            liveConfigurationListener.setItemText(new ColorResourceMap().getColorKey(R.color.primary_tint_color_1), description);
        }

        LabelResolver labelResolver = new LabelResolver();
        // The same resolved resource id is mapped to a configuration key, so the live
        // configuration can replace the description text.
        int labelId = labelResolver.getLabelKey(labelResolver.getPaywallLabel(getContext()));
        if (liveConfigurationListener != null) {
            liveConfigurationListener.setItemLabel(labelId, description);
        }

        // The policy text gets only the colour override, with no label override.
        PPTextView policy = (PPTextView) findViewById(R.id.policy_google);
        if (liveConfigurationListener != null) {
            liveConfigurationListener.setItemText(new ColorResourceMap().getColorKey(R.color.primary_tint_color_1), policy);
        }
    }

    public View getView() {
        return this;
    }

    @Override
    public void showRestoreButton() {
        // Restore state: shows the no-subscription label and hides the subscriptions-and-policy
        // layout. The label lookup is not null-checked.
        final PPTextView noSubscriptionTextView = (PPTextView) findViewById(R.id.no_subscription_view_label);
        noSubscriptionTextView.setVisibility(View.VISIBLE);
        if (subscriptionsAndPolicyLayout != null) subscriptionsAndPolicyLayout.setVisibility(View.GONE);
    }

    @Override
    public void showPurchaseOption(
            @NonNull final StoreProduct purchasableSubscription,
            @NonNull final ProductPrice productPrice,
            @NonNull final View.OnClickListener subscriptionOnClickListener
    ) {
        if (getContext() != null) {
            final String subscriptionTitle = purchasableSubscription.getTitle();
            final String subscriptionDescription = purchasableSubscription.getDescription();
            // The ribbon is null when the product has no best offer, and is passed to the item as
            // it is.
            final Ribbon bestOffer = (purchasableSubscription.hasBestOffer() ? purchasableSubscription.getBestOffer() : null);
            final SubscriptionItemView subscriptionItemView = new SubscriptionItemView(getContext(), null, 0);

            subscriptionItemView.bind(
                    subscriptionTitle,
                    subscriptionDescription,
                    productPrice,
                    bestOffer,
                    subscriptionOnClickListener,
                    liveConfigurationListener
            );

            // Without the layout the item is still built and recorded, but never shown.
            if (purchasableSubscriptionsLayout != null) purchasableSubscriptionsLayout.addView(subscriptionItemView);

            subscriptionViews.add(subscriptionItemView);
        }
    }

    @Override
    public void onClose() {
        // Makes this element visible rather than hiding it.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void showSpinner() {
        // The purchasable layout itself is shown here and hidden in hideSpinner; no separate
        // spinner widget is touched.
        if (purchasableSubscriptionsLayout != null) purchasableSubscriptionsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSpinner() {
        if (purchasableSubscriptionsLayout != null) purchasableSubscriptionsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSubscribe() {
        final PPTextView description = (PPTextView) findViewById(R.id.description);
        // Nothing in this class makes the description visible again once it is hidden here.
        description.setVisibility(View.GONE);
    }

    @Override
    public void onRestore() {
        // Removes every purchase option added by showPurchaseOption from the screen.
        if (purchasableSubscriptionsLayout != null) purchasableSubscriptionsLayout.removeAllViews();
    }

    @Override
    public void showMessage(@NonNull final String subscriptionTitle, final String subscriptionDescription) {
        if (getContext() != null) {
            final SubscriptionItemView subscriptionItemView = new SubscriptionItemView(getContext(), null, 0);

            // Bound with a null price, ribbon and click listener, unlike the items built in
            // showPurchaseOption.
            subscriptionItemView.bind(
                    subscriptionTitle,
                    subscriptionDescription,
                    null,
                    null,
                    null,
                    liveConfigurationListener
            );

            if (activeSubscriptionsLayout != null) activeSubscriptionsLayout.addView(subscriptionItemView);

            subscriptionViews.add(subscriptionItemView);
        }
    }

    @Override
    public void hidePurchaseButton() {
        // Shows the active subscriptions layout; showPurchaseButton hides it.
        if (activeSubscriptionsLayout != null) activeSubscriptionsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPurchaseButton() {
        if (activeSubscriptionsLayout != null) activeSubscriptionsLayout.setVisibility(View.GONE);
    }

    @Override
    public void setTitle() {
        // Clears the items that showMessage added to the active layout.
        if (activeSubscriptionsLayout != null) activeSubscriptionsLayout.removeAllViews();
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onPageChanged(int position1, int position2) {
        // Do nothing, required by SubscriptionView
    }

    /**
     * This single-string variant ignores its argument; messages appear only through the
     * two-argument overload.
     */
    @Override
    public void showMessage(@NonNull String string) {

    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void hideProgress() {
        // Do nothing
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void showEmptyState() {
        // Do nothing
    }
}
