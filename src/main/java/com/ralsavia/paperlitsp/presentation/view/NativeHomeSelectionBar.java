/*
 * Horizontal tab bar. Tabs are text views that addItem places into a scrollable container,
 * selection is marked with View.setSelected, and previous and next arrow buttons move to
 * neighbouring tabs. The configuration listener must be injected during construction, because the
 * arrow tint and each tab's text are registered with it. After a selection change,
 * updateNavigationButtons rebinds the arrows and centres the selected tab.
 */
package com.ralsavia.paperlitsp.presentation.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.ui.binding.ViewBinding;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.support.RalsaviaUtilities;

import java.util.HashMap;

/**
 * Widget displaying a scrollable row of selectable items with a button on either side
 * to move the selection.
 */

public final class NativeHomeSelectionBar extends LinearLayout {

    /**
     * Public so the injector can assign it. Injector.inject in the constructor must set it before
     * setLiveListenerToBtn dereferences it.
     */
    public ConfigItemsView liveConfigurationListener;

    private HorizontalScrollView scrollView;
    private LinearLayout tabsContainer;
    private ImageButton previousButton;
    private ImageButton nextButton;
    /**
     * Only stored and returned here; no other method of the bar reads it.
     */
    private HashMap<String, String> items;

    public NativeHomeSelectionBar(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // Injection comes before the button wiring, because setLiveListenerToBtn uses
        // liveConfigurationListener.
        Injector.inject(this);

        // attachToRoot true adds the layout's views to this LinearLayout, so the findViewById
        // calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.native_home_selection_bar, this, true);

        scrollView = (HorizontalScrollView) findViewById(R.id.selections_container_scrollview);

        tabsContainer = (LinearLayout) findViewById(R.id.selections_container);

        previousButton = (ImageButton) findViewById(R.id.btn_prev_selection);
        setLiveListenerToBtn(previousButton);

        nextButton = (ImageButton) findViewById(R.id.btn_next_selection);
        setLiveListenerToBtn(nextButton);
    }

    public final ConfigItemsView getLiveConfigurationListener() {
        return liveConfigurationListener;
    }

    public final void setLiveConfigurationListener(ConfigItemsView configItemsView) {
        liveConfigurationListener = configItemsView;
    }

    public final HashMap<String, String> getItems() {
        return this.items;
    }

    public final void setItems(HashMap<String, String> hashMap) {
        this.items = hashMap;
    }

    public NativeHomeSelectionBar(Context context) {
        this(context, null);
    }

    private void setLiveListenerToBtn(final ImageButton imageButton) {
        //noinspection ConstantConditions
        liveConfigurationListener.setItemHolder(R.string.key_primary_tint_color_1,
                new ViewBinding(this) {
                    @Override
                    @SuppressWarnings("deprecation")
                    public void bind(Object value) {
                        // The configured value, as a string, goes to getColorOrDefault with the
                        // bundled primary tint as fallback. SRC_IN paints the result over the
                        // arrow icon and keeps its shape.
                        int i = RalsaviaUtilities.getColorOrDefault(String.valueOf(value),
                                NativeHomeSelectionBar.this.getResources().getColor(R.color.primary_tint_color_1));
                        imageButton.getDrawable().setColorFilter(i, PorterDuff.Mode.SRC_IN);
                    }
                });
    }

    private void updateButtonAlpha(ImageButton button, boolean isEnabled) {
        // 255 is fully opaque. 150 dims a disabled arrow to about 59 percent.
        button.getDrawable().setAlpha(isEnabled ? 255 : 150);
    }

    /**
     * setSelectedItem does not clear other tabs, so calling this first keeps only one tab
     * selected.
     */
    public final void deselectAll() {
        int childCount = tabsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = tabsContainer.getChildAt(i);
            childAt.setSelected(false);
        }
    }

    public final void updateNavigationButtons(int selection) {
        // isScrollable is true when both widths are measured and the tab row fits inside the
        // scroll view; the arrows are then hidden.
        if (isScrollable()) {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else {
            // Example with 5 tabs: selection 0 disables previous (target -1) and enables next
            // (target 1); selection 4 disables next (target 5).
            boolean hasPrevious = (selection > 0);
            bindNavigationButton(previousButton, hasPrevious, selection - 1);
            boolean hasNext = (selection < tabsContainer.getChildCount() - 1);
            bindNavigationButton(nextButton, hasNext, selection + 1);
        }

        // Scroll to the selected item
        if (tabsContainer.getChildCount() > 0) {
            // getChildAt returns null for an index out of range, so no scroll happens then.
            View selectedView = tabsContainer.getChildAt(selection);
            if (selectedView != null) {
                scrollToView(selectedView);
            }
        }
    }

    /**
     * A new listener is set on every call, so the target index always follows the latest
     * selection.
     */
    private void bindNavigationButton(ImageButton button, final boolean isEnabled, final int index) {
        button.setVisibility(View.VISIBLE);
        // A disabled arrow does not respond to taps, so the out-of-range targets -1 and childCount
        // are not reached by touch.
        button.setEnabled(isEnabled);
        updateButtonAlpha(button, isEnabled);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                View childAt = tabsContainer.getChildAt(index);
                // callOnClick runs the tab's own listener from its SelectionItem without a touch,
                // then the tab is scrolled into view.
                childAt.callOnClick();
                NativeHomeSelectionBar nativeHomeSelectionBar = NativeHomeSelectionBar.this;
                nativeHomeSelectionBar.scrollToView(childAt);
            }
        });
    }

    private boolean isScrollable() {
        int scrollViewWidth = scrollView.getWidth();
        int linearWidth = tabsContainer.getWidth();
        // A zero width means layout has not happened yet. The method then returns false, so the
        // arrows are shown.
        return (scrollViewWidth > 0 && linearWidth > 0 && linearWidth <= scrollViewWidth);
    }

    private void scrollToView(View view) {
        // Centres the view: with left 400 and width 200 the centre is 500; in a 600-wide scroll
        // view the offset is 500 - 300 = 200. The scroll view clamps offsets that fall outside its
        // range.
        int selectionCenter = view.getLeft() + (view.getWidth() / 2);
        int scroll = selectionCenter - (scrollView.getWidth() / 2);
        scrollView.scrollTo(scroll, 0);
    }

    public final void clearTabs() {
        tabsContainer.removeAllViews();
    }

    public final void addItem(SelectionItem nativeHomeSelectionItem) {
        SelectableTextView createTabView = createTabView(nativeHomeSelectionItem);
        tabsContainer.addView(createTabView);
        ConfigItemsView configItemsView = liveConfigurationListener;
        // Registers the tab's text with the configuration listener under the tint key, so its
        // colour follows live configuration.
        configItemsView.setItemText(R.string.key_primary_tint_color_1, (TextView) createTabView);
    }

    private SelectableTextView createTabView(SelectionItem item) {
        SelectableTextView textView = new SelectableTextView(getContext(), null, 0);
        textView.setText(item.getText());
        textView.setOnClickListener(item.getListener());
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Margins of 30 raw pixels, not density-scaled, on each side.
        params.setMargins(30, 0, 30, 0);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        // Starting colour from resources; later changes come through the registration made in
        // addItem.
        textView.setTextColor(getResources().getColor(R.color.primary_tint_color_1));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        return textView;
    }

    /**
     * Only marks this tab; an index out of range is ignored.
     */
    public final void setSelectedItem(int i) {
        View childAt = tabsContainer.getChildAt(i);
        if (childAt != null) {
            childAt.setSelected(true);
        }
    }

    /**
     * Returns the index of the last selected tab, or 0 when none is selected, which looks the same
     * as the first tab being selected. The loop also visits index childCount, where getChildAt
     * returns null and the null check skips it. For example, 3 tabs with tab 2 selected return 2.
     */
    public final int getSelectedItemPosition() {
        int childCount = tabsContainer.getChildCount();
        int i = 0;
        if (0 <= childCount) {
            int selectedPos = 0;
            while (true) {
                View it = tabsContainer.getChildAt(selectedPos);
                if (it != null && it.isSelected()) {
                    i = selectedPos;
                }
                if (selectedPos == childCount) {
                    break;
                }
                selectedPos++;
            }
        }
        return i;
    }

    /**
     * Immutable pair of a label and its click listener, consumed by addItem.
     */
    public static final class SelectionItem {
        private final String text;
        private final OnClickListener listener;

        public SelectionItem(String text, OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }

        public final String getText() {
            return text;
        }

        public final OnClickListener getListener() {
            return listener;
        }
    }
}
