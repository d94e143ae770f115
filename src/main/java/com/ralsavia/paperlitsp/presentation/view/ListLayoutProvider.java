/*
 * Declares the layout decisions an implementation makes for an issue list: card sizes, spacing,
 * visibility flags, RecyclerView layout managers, banner and bottom-bar views, archive fragments,
 * text styling and the binding of view holders. Most methods are keyed by an int template number
 * or a single int value, so a caller picks a template and then asks the provider for each size,
 * style or view it needs. The interface holds no state itself, and SelectionListener lets
 * implementations report selection changes to registered listeners.
 */
package com.ralsavia.paperlitsp.presentation.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.presenters.IssueActions;
import com.ralsavia.paperlitsp.presentation.view.adapter.SPViewHolder;
import com.ralsavia.paperlitsp.presentation.view.component.NewsstandBottomBar;
import com.ralsavia.paperlitsp.presentation.view.component.newsstandbanners.NewsstandBannersContainer;
import com.ralsavia.paperlitsp.presentation.view.fragment.TabbedFragment;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.fragment.archive.adapter.ItemActions;
import com.ralsavia.reader.view.PPTextView;

import java.util.ArrayList;

public interface ListLayoutProvider {

    /**
     * Callback for a change of selected position; it gets both the previous and the new value, so
     * a listener can update the old item and the new one.
     */
    public interface SelectionListener {
        public void onSelectionChanged(int oldSelection, int newSelection);
    }

    /**
     * Each of these two turns an incoming dimension into the card size to use.
     */
    public int getCardWidth(int width);

    public int getCardHeight(int height);

    public int getDefaultTemplateNumber();

    /**
     * Each visibility check takes one int and answers yes or no; what the int encodes is left to
     * the implementation.
     */
    public boolean isCoverVisible(int coverItem);

    public boolean isDateVisible(int dateItem);

    public boolean isTitleVisible(int titleItem);

    public boolean isBannerVisible(int bannerItem);

    public int getSpacing(int defaultSpacing);

    public int computeWidth(Activity mActivity, int templateNumber, int multiplier);

    public boolean isSubscribed(int subscribedItem);

    /**
     * Span and size queries take an enabled flag, so an implementation can return different values
     * for the enabled and disabled states.
     */
    public int getSpanSize(int templateNumber, boolean enabled);

    public int getSizeForState(boolean enabled, int mode);

    /**
     * Each layout manager factory returns the RecyclerView type given here; the factory picks the
     * layout for mode templateNumber.
     */
    public RecyclerView.LayoutManager createLayoutManager(int templateNumber, Activity mActivity);

    /**
     * Views such as the banner container and, further down, the bottom bar are built from an
     * Activity and a template number.
     */
    public NewsstandBannersContainer createBannersContainer(Activity mActivity, int templateNumber);

    public int getViewType(int templateNumber);

    /**
     * There are several archive-fragment factories: this one also takes an issue index, while the
     * compact and alternative variants do not; all of them return ItemActions.
     */
    public ItemActions createArchiveFragment(int templateNumber, FragmentActivity fragmentManager, IssueModel model, ReaderCallbacks readerCallbacks, int issueIndex, IssueActions issueActions);

    public int getRowSpan(int templateNumber);

    public void setTextStyle(int templateNumber, TextView textView);

    /**
     * Binding methods receive the ConfigItemsView plus the holder or view to fill; they return
     * nothing, so they write into the views they are given.
     */
    public void bindViewHolderAlt(int templateNumber, Context context, ConfigItemsView configItemsView, SPViewHolder mHolder, int position);

    public int getDimension(Context context, int dimension);

    public void applyTextStyle(int templateNumber, ConfigItemsView configItemsView, PPTextView ppTextView);

    /**
     * Applies the selected or unselected look to the given view; the swapped variant has no
     * selection flag.
     */
    public void applyViewState(Context context, int templateNumber, boolean selected, View view, ConfigItemsView configItemsView);

    public void applyViewStateSwapped(Context context, View view, int templateNumber, ConfigItemsView configItemsView);

    public boolean isEnabledFor(int templateNumber, Context context);

    /**
     * Fills the primary and secondary text views and returns an int to the caller.
     */
    public int bindTextViews(int templateNumber, PPTextView primaryText, PPTextView secondaryText, ConfigItemsView configItemsView, Context context);

    public boolean isSingleColumn(int singleColumn);

    public boolean isMarked(int landscape);

    /**
     * Receives the current selection together with the registered SelectionListener instances.
     */
    public boolean hasSelection(int selected, ArrayList<SelectionListener> listeners);

    public void bindViewHolder(int position, Context context, ConfigItemsView configItems, SPViewHolder holder, int viewType);

    public int bindItemView(int singleView, ConfigItemsView configItems, Context context, View itemView);

    public int bindItemViewSwapped(int swappedView, ConfigItemsView configItems, View container, Context context);

    public int getColumnCount(int columnCount);

    public ItemActions createArchiveFragmentCompact(int templateNumber, FragmentActivity fragmentManager, IssueModel model, ReaderCallbacks readerCallbacks, IssueActions issueActions);

    public boolean isHeaderVisible(int alwaysSingleColumn);

    public boolean shouldShowBanner(Context context, int templateNumber, TabbedFragment tabbedFragment);

    public float getScale(Context context, int templateNumber);

    /**
     * These methods convert a colour, font size or font name string into an int; the default
     * colour variant also takes a position.
     */
    public int getColorId(String value);

    public int getColorIdDefault(String value, int position);

    public int getFontSize(String sizeString);

    public int getRowIndex(int templateNumber);

    public boolean isVisibleFor(int templateNumber, FragmentActivity fragmentManager);

    /**
     * Alternative and grid layout-manager factories sit beside createLayoutManager, and their
     * argument order differs: createGridLayoutManagerAlt takes the Activity first.
     */
    public RecyclerView.LayoutManager createLayoutManagerAlt(int templateNumber, Activity mActivity);

    public NewsstandBottomBar createBottomBar(Activity mActivity, int templateNumber);

    public ItemActions createArchiveFragmentAlt(int mode, FragmentActivity fragmentManager, IssueModel model, ReaderCallbacks readerCallbacks, IssueActions issueActions);

    public int getRowIndexForItem(int rowIndex, ConfigItemsView configItemsView, Context context, View itemView);

    public void bindItemAlt(int itemView, ConfigItemsView configItemsView, View container, Context context);

    public RecyclerView.LayoutManager createGridLayoutManagerAlt(Activity mActivity, int templateNumber);

    /**
     * Bounds and padding come back as a Rect, which holds one value for each edge.
     */
    public Rect getBounds(Context context, int templateNumber);

    public int getFontName(String fontName);

    public int getPadding(int padding);

    public RecyclerView.LayoutManager createGridLayoutManager(int templateNumber, Activity mActivity);

    public void bindCover(int item, Context context, ConfigItemsView configItemsView, SPViewHolder mHolder, int position);

    public void bindCoverAlt(int coverAlt, ConfigItemsView configItemsView, View singleView, Context context);

    public Rect getPaddingRect(Activity mActivity, int templateNumber);

    public boolean isCompact(Context context, int templateNumber);

    /**
     * Derives display text from a base title.
     */
    public String getTitleText(String baseTitle);

    public int getMargin(int item);

    public void applyDecoration(int item, ConfigItemsView configItemsView, View singleView, Context context);

    /**
     * Simple lookups follow; each maps one int to a size, index, flag, string or ordering value.
     */
    public int getHeight(int configItemsView);

    public int getWidth(int width);

    public int getElevation(int elevationValue);

    public boolean isSwipeEnabled(int isHighlighted);

    public int getIndex(int index);

    public int getOffset(int offset);

    public boolean isPinned(int isPinned);

    public int getLimit(int limit);

    public boolean isRefreshEnabled(int isOpaque);

    public boolean isRounded(int isRounded);

    public boolean isShadowed(int isShadowed);

    public int getAlpha(int alphaValue);

    public String getLabel(int labelType);

    public String getHint(int titleText);

    public String getCaption(int titleText);

    public int getPriority(int priorityValue);

    public int getSortOrder(int sortOrderValue);

    public int getGroupId(int templateNumber);

    public int getTheme(int themeValue);

    public boolean isAnimated(int animatedType);

    public boolean isClickable(int clickableType);

    public boolean isFreeIssue(int freeItem);

    public boolean isFeatured(int featuredItem);

    public boolean isPurchased(int purchasedItem);

    public boolean isDownloaded(int issueModelFileName);
    public boolean isToolbarVisible(int templateNumber);

    public boolean isSelectable(int selectableType);

    public boolean isSplitView(int focusable);
}
