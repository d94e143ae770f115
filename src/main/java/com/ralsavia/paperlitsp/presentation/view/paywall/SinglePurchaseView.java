/*
 * Collapsible paywall element that offers one issue for purchase. Everything is set up by bind: it
 * injects the two dependencies, passes the live configuration to the base setup, stores the model,
 * then fills the cover, name, description and action button from that model. The helpers read
 * this.model and liveConfigurationListener, so bind must run before them. The action button is
 * only given a price and click handler when the model has a store product id. showActionButton is
 * called separately to make the button visible.
 */
package com.ralsavia.paperlitsp.presentation.view.paywall;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.colors.ColorResourceMap;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.presentation.view.CollapsibleElementView;
import com.ralsavia.paperlitsp.presentation.view.component.CachedApiUrlImageView;
import com.ralsavia.paperlitsp.presentation.view.component.IssuePriceListener;
import com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextView;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.view.PPTextView;

import javax.inject.Inject;

public final class SinglePurchaseView extends CollapsibleElementView {

    /**
     * Public so that Injector.inject and SinglePurchaseViewInjector can assign it directly.
     */
    @Inject
    public EventTracker analytics;
    /**
     * Used by the base setup and by every binding helper to apply colours; it must be non-null
     * before bind reaches super.setup.
     */
    @Inject
    public ConfigItemsView liveConfigurationListener;

    public PaywallModel model;

    /**
     * Delegates with null attributes and a zero default style.
     */
    public SinglePurchaseView(Context context) {
        this(context, null, 0);
    }

    public SinglePurchaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EventTracker getAnalytics() {
        return analytics;
    }

    public void setAnalytics(EventTracker analytics) {
        this.analytics = analytics;
    }

    public ConfigItemsView getLiveConfigurationListener() {
        return liveConfigurationListener;
    }

    public void setLiveConfigurationListener(ConfigItemsView liveConfigurationListener) {
        this.liveConfigurationListener = liveConfigurationListener;
    }

    public PaywallModel getModel() {
        return model;
    }

    public void setModel(PaywallModel model) {
        this.model = model;
    }

    @Override
    public int getTitleId() {
        return R.string.sp_buy;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.paywall_element_single_purchase;
    }

    public void bind(@NonNull final PaywallModel model, 
                     final View.OnClickListener clickListener,
                     final IssuePriceListener priceBtnCallback) {

        // Injection runs first so liveConfigurationListener is populated before super.setup and
        // the helpers use it.
        Injector.inject(this);

        super.setup(liveConfigurationListener);

        // Stored before the helpers run, since each of them reads the field rather than the
        // parameter.
        this.model = model;

        loadCover();
        bindIssueName();
        bindDescription();
        bindActionButton(clickListener, priceBtnCallback);
    }

    /**
     * Loads the cover image. A null cover URL reaches Uri.parse unchecked.
     */
    private void loadCover() {
        CachedApiUrlImageView issueCover = (CachedApiUrlImageView) findViewById(R.id.fragment_issue_paywall_issue_cover);
        // A null cover URL reaches Uri.parse unchecked.
        issueCover.setImageURI(Uri.parse(model.getCoverUrl()));
    }

    /**
     * Sets the issue name text and its accent colour.
     */
    private void bindIssueName() {
        PPTextView issueNameTextView = (PPTextView) findViewById(R.id.fragment_issue_paywall_issue_name);
        issueNameTextView.setText(model.getIssueName());
        ColorResourceMap colorResourceMap = new ColorResourceMap();
        // ColorResourceMap turns the accent tint colour resource into a configuration key, and the
        // live configuration applies that key as the text colour.
        liveConfigurationListener.setItemText(colorResourceMap.getColorKey(R.color.accent_tint_color_1), issueNameTextView);
    }

    private void bindDescription() {
        PPTextView issueDescriptionTextView = (PPTextView) findViewById(R.id.fragment_issue_paywall_issue_description);
        issueDescriptionTextView.setText(model.getIssueDescription());
        ColorResourceMap colorResourceMap = new ColorResourceMap();
        liveConfigurationListener.setItemText(colorResourceMap.getColorKey(R.color.accent_tint_color_1), issueDescriptionTextView);
    }

    private void bindActionButton(final View.OnClickListener clickListener, IssuePriceListener priceBtnCallback) {
        ProductPriceTextView actionButton = (ProductPriceTextView) findViewById(R.id.fragment_issue_paywall_action_button);
        // An empty or null store product id leaves the button with no price binding and no click
        // listener, but it is still styled below.
        if (!TextUtils.isEmpty(this.model.getStoreProductId())) {
            actionButton.bindIssueById(model.getProductId(),
                                      model.getStoreProductId(),
                                      priceBtnCallback);
            actionButton.setOnClickListener(clickListener);
        }
        ColorResourceMap colorResourceMap = new ColorResourceMap();
        // The button gets the accent tint as its text colour and the accent background colour as
        // its view background.
        liveConfigurationListener.setItemText(colorResourceMap.getColorKey(R.color.accent_tint_color_1), actionButton);
        liveConfigurationListener.setItemView(colorResourceMap.getColorKey(R.color.accent_background_color_1), actionButton);
    }

    /**
     * Only changes visibility; it does not bind a price or listener, so it relies on an earlier
     * bind.
     */
    public void showActionButton() {
        ProductPriceTextView actionButton = (ProductPriceTextView) findViewById(R.id.fragment_issue_paywall_action_button);
        actionButton.setVisibility(VISIBLE);
    }
}
