/*
 * Base view holder for issue rows in an archive list, binding its views by id and implementing
 * ArchiveItem. bind stores the item, selection controller and action handler, then bindItem runs a
 * fixed sequence of abstract steps that subclasses fill in for their data type. One shared click
 * listener sends taps on the cover, price, action button, table-of-contents button or anywhere
 * else on the row to different ItemActions callbacks, unless the selection controller consumes the
 * tap first. Highlighting for checked and selected states goes through the ListLayoutProvider and
 * the theme, and recycle unregisters the row's views from the theme.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.factory.LibraryIssueFactory;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.component.CachedApiUrlImageView;
import com.ralsavia.paperlitsp.presentation.view.component.IssuePreviewTextView;
import com.ralsavia.paperlitsp.presentation.view.component.ProductActionButton;
import com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextView;
import com.ralsavia.reader.fragment.archive.SelectableItem;
import com.ralsavia.reader.fragment.archive.adapter.ArchiveItem;
import com.ralsavia.reader.fragment.archive.adapter.ItemActions;
import com.ralsavia.reader.fragment.archive.selection.ItemSelectionController;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.view.PPTextView;

public abstract class SPViewHolder<DataType> extends RecyclerView.ViewHolder implements ArchiveItem<DataType> {

    @BindView(R.id.issue_list_element_cover_image)
    CachedApiUrlImageView coverImageView;

    @BindView(R.id.issue_list_action_button)
    ProductActionButton productActionButton;

    @BindView(R.id.issue_list_element_delete_selection)
    View elementDeleteSelectionOverlay;

    @BindView(R.id.issue_list_element_delete_selection_icon)
    ImageView elementDeleteSelectionOverlayIcon;

    @BindView(R.id.issue_list_element_issue_name)
    PPTextView issueNameTextView;

    @BindView(R.id.issue_list_element_description)
    PPTextView elementDescriptionTextView;

    @BindView(R.id.issue_list_element_background)
    View elementBackground;

    @BindView(R.id.issue_list_element_detail_background)
    View elementDetailBackground;

    @BindView(R.id.issue_list_selected_item_highlight)
    View elementSelectedHighlight;

    @BindView(R.id.issue_list_publication_name)
    PPTextView publicationNameTextView;

    @BindView(R.id.issue_list_element_price)
    ProductPriceTextView elementPriceTextView;

    @BindView(R.id.issue_list_element_preview)
    IssuePreviewTextView previewButton;

    @BindView(R.id.issue_list_element_toc_button)
    ImageView tocButton;

    @BindView(R.id.issue_list_element_page_number)
    PPTextView elementPageNumberTextView;

    /**
     * Current data item, replaced on each bind and read by the subclass bind steps.
     */
    protected DataType item;

    /**
     * Both are set by bind and may be null; the click listener then skips the matching stage.
     */
    private ItemActions clickHandler;
    private ItemSelectionController clickFilter;

    LibraryIssueFactory displayOptions;
    protected Context context;
    protected ConfigItemsView theme;
    protected final ListLayoutProvider styler;
    protected int displayMode;

    SPViewHolder(ConfigItemsView theme,
                 int displayMode,
                 View view,
                 LibraryIssueFactory displayOptions,
                 ListLayoutProvider styler) {
        super(view);
        ButterKnife.bind(this, view);
        this.theme = theme;
        this.displayOptions = displayOptions;
        this.styler = styler;
        this.displayMode = displayMode;
        context = view.getContext();
    }

    @Override
    public void bind(SelectableItem<DataType> item,
                     int idx,
                     boolean multiSelection,
                     ItemSelectionController clickFilter,
                     ItemActions clickHandler,
                     android.support.v4.app.FragmentActivity fragmentManager) {
        // The click listener reads these fields at tap time, so rebinding with new handlers takes
        // effect without installing a new listener.
        this.item = item.getItem();
        this.clickFilter = clickFilter;
        this.clickHandler = clickHandler;

        bindItem(idx, multiSelection, fragmentManager);
    }

    protected void bindItem(int idx,
                            boolean multiSelection,
                            android.support.v4.app.FragmentActivity fragmentManager) {
        // Steps run in this order on every bind: position, click listeners, primary text, details,
        // selection, price, publication name, action button, then preview.
        bindPosition(idx);
        setupClickListeners();
        bindPrimaryText();
        bindDetails();
        bindSelection(multiSelection);
        bindPrice();
        bindPublicationName();
        bindActionButton(fragmentManager);
        bindPreview();
    }

    private void setupClickListeners() {
        View.OnClickListener clickListener = (View v) -> {
            // When the selection controller reports the tap as handled, for example by toggling
            // selection, no action callback runs.
            if(clickFilter != null && clickFilter.toggleOnClick(v))
                return;

            if(clickHandler == null)
                return;

            // Views are matched by identity; for example a tap on tocButton calls onDownloadClick,
            // while a tap on the row background falls through to onInfoClick.
            if(v.equals(coverImageView))
                clickHandler.onItemClick(v);
            else if(v.equals(elementPriceTextView))
                clickHandler.onItemLongClick(v);
            else if(v.equals(productActionButton))
                clickHandler.onCheckClick(v);
            else if(v.equals(tocButton))
                clickHandler.onDownloadClick(v);
            else
                clickHandler.onInfoClick(v);
        };

        itemView.setOnClickListener(clickListener);
        // The cover is a required binding and gets the listener unconditionally; the price, toc
        // and action views are optional and checked first.
        coverImageView.setOnClickListener(clickListener);
        if(elementPriceTextView != null)
            elementPriceTextView.setOnClickListener(clickListener);
        if(tocButton != null)
            tocButton.setOnClickListener(clickListener);
        if(productActionButton != null)
            productActionButton.setOnClickListener(clickListener);
    }

    /**
     * Unregisters each themed view so the theme stops updating the views of a recycled row.
     */
    void releaseViews() {
        theme.unregisterChildViews(elementPriceTextView);
        theme.unregisterChildViews(issueNameTextView);
        theme.unregisterChildViews(publicationNameTextView);
        theme.unregisterChildViews(elementDescriptionTextView);
        theme.unregisterChildViews(elementBackground);
        theme.unregisterChildViews(elementDetailBackground);
        theme.unregisterChildViews(elementSelectedHighlight);
        theme.unregisterChildViews(elementDeleteSelectionOverlayIcon);
        theme.unregisterChildViews(productActionButton);
    }

    @Override
    public View getView() {
        return itemView;
    }

    @Override
    public void setChecked(boolean checked) {
        // Rounded display modes never draw the checked highlight, and layouts without the
        // highlight view are skipped.
        if(styler.isRounded(displayMode) || elementSelectedHighlight == null)
            return;
        applyHighlight(checked);
    }

    void updateSelection(boolean selected) {
        // Only shadowed display modes use this path; in subscribed modes the highlight stays on
        // even when not selected, so selected=false with isSubscribed true still activates it.
        if(elementSelectedHighlight == null ||
                !styler.isShadowed(displayMode))
            return;
        applyHighlight( selected || styler.isSubscribed(displayMode) );
    }

    /**
     * Turning on lets the styler restyle the highlight from the theme; turning off removes its
     * background and unregisters it, so later theme changes leave it blank.
     */
    private void applyHighlight(boolean active) {
        if( active ) {
            styler.applyViewStateSwapped( context,
                    elementSelectedHighlight,
                    displayMode,
                    theme );
        } else {
            CompatUtils.setBackground(elementSelectedHighlight, (Drawable) null);
            theme.unregisterChildViews(elementSelectedHighlight);
        }
    }

    @Override
    public void setSelectionVisible(boolean visible) {
        // The delete overlay is optional; GONE hides it without keeping layout space.
        if(elementDeleteSelectionOverlay != null)
            elementDeleteSelectionOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Abstract steps called by bindItem in the order listed there; each subclass decides what to
     * show for its data type.
     */
    protected abstract void bindPrice();

    protected abstract void bindPreview();

    protected abstract void bindPublicationName();

    protected abstract void bindActionButton(android.support.v4.app.FragmentActivity fragmentManager);

    protected abstract void bindSelection(boolean multiSelection);

    protected abstract void bindPosition(int adapterPosition);

    protected abstract void bindPrimaryText();

    protected abstract void bindDetails();

    /**
     * Recycling only releases theme registrations; the item and handlers stay until the next bind.
     */
    @Override
    public void recycle() {
        releaseViews();
    }

    public ProductActionButton getProductActionButton() {
        return productActionButton;
    }

    public PPTextView getIssueNameTextView() {
        return issueNameTextView;
    }

    public PPTextView getElementDescriptionTextView() {
        return elementDescriptionTextView;
    }

    public View getElementBackground() {
        return elementBackground;
    }

    public View getElementDetailBackground() {
        return elementDetailBackground;
    }

    public ImageView getElementDeleteSelectionOverlayIcon() {
        return elementDeleteSelectionOverlayIcon;
    }

    public PPTextView getElementPageNumberTextView() {
        return elementPageNumberTextView;
    }

    public PPTextView getPublicationNameTextView() {
        return publicationNameTextView;
    }

    public ProductPriceTextView getElementPriceTextView() {
        return elementPriceTextView;
    }

    public IssuePreviewTextView getPreviewButton() {
        return previewButton;
    }

    public ImageView getTocButton() {
        return tocButton;
    }
}
