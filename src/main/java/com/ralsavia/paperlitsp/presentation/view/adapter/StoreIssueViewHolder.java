/*
 * Binds a store IssueModel into a cell: the cover, issue and publication names, folder text, state
 * label, contents button, preview button and price view. The price view reports its state through
 * a new PriceListener on each bind, and that listener shows or blanks the price. Feature flags and
 * purchase status are injected in the constructor, and bindActionButton and getPublicationName
 * read them.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.component.IssuePriceListener;
import com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextView;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.util.RalsaviaUtils;
import com.ralsavia.reader.support.CompatUtils;

public class StoreIssueViewHolder extends SPViewHolder<IssueModel> {

    /**
     * Package-private so StoreIssueViewHolderInjector can assign it.
     */
    AppConfiguration featureFlags;

    PurchaseManager purchaseStatus;

    StoreIssueViewHolder(ConfigItemsView configItemsView, int displayMode, View view,
            ListLayoutProvider styler) {
        // Passes no LibraryIssueFactory, because this holder reads its IssueModel directly.
        super(configItemsView, displayMode, view, null, styler);
        Injector.inject(this);
    }

    @Override
    protected void bindPosition(int position) {
        styler.bindViewHolder(displayMode, context, theme, this, position);
    }

    @Override
    protected void bindPrimaryText() {
        if (coverImageView != null) {
            // Gray scale is on when the item is not hidden and off when it is.
            coverImageView.setGrayScale(!item.isHidden());
            // Clear the background before loading the cover
            CompatUtils.setBackground((View) coverImageView, (Drawable) null);
            coverImageView.setImageURI(item.getCoverUri());
        }
    }

    @Override
    protected void bindDetails() {
        if (elementPriceTextView != null) {
            // The layout's row span is passed as the price view's background style.
            int backgroundStyle = styler.getRowSpan(displayMode);
            PriceListener listener = new PriceListener();
            elementPriceTextView.bindIssue(item, listener, backgroundStyle);
        }
    }

    @Override
    protected void bindSelection(boolean showElementInfo) {
        String issueName = item.getIssueName();
        String publicationName = getPublicationName();

        if (issueNameTextView != null && publicationNameTextView != null) {
            issueNameTextView.setText(issueName);
            if (!showElementInfo) {
                publicationNameTextView.setText(publicationName);
            }
        } else {
            // Without both views, the publication line is added only when the banner is visible.
            // An empty name from getPublicationName still adds a trailing "\n".
            if (styler.isBannerVisible(displayMode)) {
                issueName = issueName + "\n" + publicationName;
            }
            if (issueNameTextView != null) {
                issueNameTextView.setText(issueName);
            } else if (publicationNameTextView != null) {
                publicationNameTextView.setText(issueName);
            }
        }
    }

    private String getPublicationName() {
        // Single-edition setups get an empty string, so no publication name shows.
        if (RalsaviaUtils.hasMultipleEditions(purchaseStatus)) {
            return item.getPublicationName();
        }
        return "";
    }

    @Override
    protected void bindPrice() {
        if (elementDescriptionTextView != null) {
            // The description view shows the issue's folder.
            elementDescriptionTextView.setText(item.getFolder());
        }
    }

    @Override
    protected void bindPublicationName() {
        if (productActionButton != null) {
            // The action button label shows the issue state.
            productActionButton.setTextLabel(item.getState());
        }
    }

    @Override
    protected void bindPreview() {
        if (tocButton != null) {
            if (item.hasGallery()) {
                tocButton.setVisibility(View.VISIBLE);
            } else {
                tocButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void bindActionButton(android.support.v4.app.FragmentActivity activity) {
        if (previewButton != null) {
            previewButton.setActivity(activity);
            // The preview button stays only for purchased issues when the newsstand is available.
            // Otherwise it is removed from layout.
            boolean isNewsstandBuy = featureFlags.isNewsstandAvailable() &&
                    item.isPurchased();
            if (isNewsstandBuy) {
                previewButton.bind(item);
            } else {
                previewButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reacts to price view states. For sale, archived, downloadable and consumable all run the
     * same hide step.
     */
    private class PriceListener implements IssuePriceListener {
        @Override
        public void onPriceReady() {
            showPrice();
        }

        @Override
        public void onPriceUnavailable() {
            // no-op
        }

        @Override
        public void onForSale(ProductPriceTextView priceView) {
            hidePriceIfPurchased();
        }

        @Override
        public void onSsoLoginRequired(ProductPriceTextView priceView) {
            // no-op
        }

        @Override
        public void onDownloadable(ProductPriceTextView priceView) {
            hidePriceIfPurchased();
        }

        @Override
        public void onArchived(ProductPriceTextView priceView) {
            hidePriceIfPurchased();
            RalsaviaUtils.setViewVisibility(previewButton, View.GONE);
        }

        @Override
        public void onConsumable(ProductPriceTextView priceView) {
            hidePriceIfPurchased();
        }

        /**
         * Blanks the price and makes it INVISIBLE, which keeps its space, but only when the layout
         * has refresh enabled.
         */
        private void hidePriceIfPurchased() {
            if (elementPriceTextView != null && styler.isRefreshEnabled(displayMode)) {
                elementPriceTextView.setText("");
                elementPriceTextView.setVisibility(View.INVISIBLE);
            }
        }

        private void showPrice() {
            // Covers the case where an earlier state on this recycled view left the price
            // invisible.
            RalsaviaUtils.setViewVisibility((View) elementPriceTextView, View.VISIBLE);
        }
    }
}
