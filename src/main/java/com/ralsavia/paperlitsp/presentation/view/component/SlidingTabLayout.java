package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.adapter.HomeTabsAdapter;
import com.ralsavia.paperlitsp.presentation.view.adapter.IssueSelectionPagerAdapter;
import com.ralsavia.paperlitsp.ui.binding.ViewBinding;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;
import com.ralsavia.reader.view.PPTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as
 * to the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your
 * {@link android.app.Activity} or {@link android.support.v4.app.Fragment} call
 * {@link #setViewPager(android.support.v4.view.ViewPager)} providing it the ViewPager this layout is being
 * used for.
 * <p>
 * The colors can be customized in two ways. The first and simplest is to provide an array of colors
 * via {@link #setSelectedIndicatorColors(int...)}. The
 * alternative is via the {@link TabColorizer} interface which provides you
 * complete control over which color is used for any individual position.
 * <p>
 * The views used as tabs can be customized by calling {@link #setCustomTabLayout(int, int)},
 * providing the layout ID of your custom layout.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Allows complete control over the colors drawn in the tab layout. Set with
	 * {@link #setCustomTabColorizer(TabColorizer)}.
	 */
	public static interface TabColorizer {

		/**
		 * @return return the color of the indicator used when {@code position} is selected.
		 */
		public int getIndicatorColor(int position);

		/**
		 * @return return the color of the divider drawn to the right of {@code position}.
		 */
		public int getDividerColor(int position);

	}

	/**
	 * The strip that holds one child view per adapter page, in adapter order; child index equals
	 * page position.
	 */
	private final SlidingTabStrip tabStrip;

	private int tabTextColor;
	private int scrollOffset;
	private int customTabLayout;
	private int customTextViewId;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private List<PPTextView> tabViews = new ArrayList<PPTextView>();
	/**
	 * Index of the tab clicked at the end of populateTabs; it should be a valid index into the strip
	 * once tabs exist, or no tab is clicked.
	 */
	private int currentTab = 0;

	ConfigItemsView configItems;
	ListLayoutProvider layoutProvider;
	BitmapDrawableLoader drawableLoader;
	private int selectedTemplate;
	/**
	 * Defaults used until setupColors or a config value overrides them: opaque black for the
	 * selected tab, opaque white for the rest.
	 */
	private int selectedTabColor = 0xFF000000;
	private int unselectedTabColor = 0xFFFFFFFF;

	/**
	 * The two shorter constructors chain to the three-argument one, which already injects, so
	 * injection runs more than once on these paths.
	 */
	public SlidingTabLayout(Context context) {
		this(context, null);
		injectDependencies();
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		injectDependencies();
	}

	public SlidingTabLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		injectDependencies();

		// Disable the Scroll Bar
		setHorizontalScrollBarEnabled(false);

		// Make sure that the Tab Strips fills this View
		setFillViewport(true);

		tabTextColor = CompatUtils.getColor(context, R.color.primary_tint_color_1);

		// Left margin kept when scrolling to a tab, in pixels; at density 2.0 this is 48 px.
		scrollOffset = (int) (24 * getResources().getDisplayMetrics().density);

		tabStrip = new SlidingTabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setCurrentTab(int currentTab) {
		this.currentTab = currentTab;
	}

	public void setSelectedTemplate(int selectedTemplate) {
		this.selectedTemplate = selectedTemplate;
	}

	/**
	 * Only runs for custom tab layouts; hands each tab's image and text views, then the strip
	 * itself, to configItems.
	 */
	public void releaseTabViews() {
		if (customTabLayout > 0) {
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				ImageView imageViewSelected = (ImageView) tabStrip.getChildAt(i).findViewById(R.id.sliding_tab_view_image_view_selected);
				ImageView imageViewUnselected = (ImageView) tabStrip.getChildAt(i).findViewById(R.id.sliding_tab_view_image_view_unselected);
				PPTextView ppTextView = (PPTextView) tabStrip.getChildAt(i).findViewById(R.id.sliding_tab_view_text_view_custom);
				configItems.unregisterView(imageViewSelected);
				configItems.unregisterView(imageViewUnselected);
				configItems.unregisterView(ppTextView);
			}
			configItems.unregisterView(tabStrip);
		}

	}

	public void setTextColor(final int color) {
		tabTextColor = color;
		for (PPTextView view : tabViews) {
			view.setTextColor(tabTextColor);
		}
	}

	/**
	 * Set the custom {@link TabColorizer} to be used.
	 * <p>
	 * If you only require simple customisation then you can use
	 * {@link #setSelectedIndicatorColors(int...)} to achieve
	 * similar effects.
	 */
	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.setCustomTabColorizer(tabColorizer);
	}

	/**
	 * Sets the colors to be used for indicating the selected tab. These colors are treated as a
	 * circular array. Providing one color will mean that all tabs are indicated with the same color.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.setSelectedIndicatorColors(colors);
	}

	/**
	 * Set the color of the tab bottom border.
	 * @param borderColor
	 */
	public void setBottomBorderColor(int borderColor) {
		tabStrip.setBottomBorderColor(borderColor);
	}
	/**
	 * Sets the colors to be used for tab dividers. These colors are treated as a circular array.
	 * Providing one color will mean that all tabs are indicated with the same color.
	 */
	public void setDividerColors(int... colors) {
		tabStrip.setDividerColors(colors);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	/**
	 * Set the custom layout to be inflated for the tab views.
	 * 
	 * @param layoutResId Layout id to be inflated
	 * @param textViewId id of the {@link TextView} in the inflated view
	 */
	public void setCustomTabLayout(int layoutResId, int textViewId) {
		customTabLayout = layoutResId;
		customTextViewId = textViewId;
	}

	/**
	 * Sets the associated view pager. Note that the assumption here is that the pager content
	 * (number of tabs and tab titles) does not change after this call has been made.
	 */
	public void setViewPager(ViewPager viewPager) {
		// Clears old tab views first so calling this again does not leave duplicate tabs; with a
		// null pager the strip stays empty.
		tabStrip.removeAllViews();

		this.viewPager = viewPager;
		if (viewPager != null) {
			// Replaces any listener already on the pager; outside listeners must be given through
			// setOnPageChangeListener, which this listener forwards to.
			viewPager.setOnPageChangeListener(new PageChangeListener());
			populateTabs();
		}
	}

	/**
	 * Create the default view to be used for tabs. This is called if a custom tab layout is not set
	 * using {@link #setCustomTabLayout(int, int)}.
	 */
	protected PPTextView createTabView(Context context) {
		final PPTextView tv = new PPTextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, layoutProvider.getScale(context, selectedTemplate));
		layoutProvider.setTextStyle(selectedTemplate, tv);

		if (RalsaviaUtilities.isApi11OrHigher()) {
			// Use the Theme's selectableItemBackground to ensure that the View has a pressed state
			TypedValue outValue = new TypedValue();
			getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
					outValue, true);
			tv.setBackgroundResource(outValue.resourceId);
		}

		Rect bounds = layoutProvider.getBounds(context, selectedTemplate);
		tv.setPadding(bounds.left, bounds.top, bounds.right, bounds.bottom);
		return tv;
	}

	/**
	 * Builds one tab per adapter page. Requires a non-null adapter and an injected configItems;
	 * with zero pages the final click is skipped because there is no child at currentTab.
	 */
	private void populateTabs() {
		final PagerAdapter adapter = viewPager.getAdapter();
		final TabClickListener tabClickListener = new TabClickListener();

		// Views from an earlier population are handed back to configItems before the list is
		// rebuilt.
		for (View view : tabViews) {
			configItems.unregisterView(view);
		}
		tabViews.clear();

		for (int i = 0; i < adapter.getCount(); i++) {

			View tabView = null;
			PPTextView textView = null;
			PPTextView pptextView = null;
			ImageView imageViewSelected = null;
			ImageView imageViewUnselected = null;

			if (customTabLayout != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(customTabLayout, tabStrip, false);
				textView = (PPTextView) tabView.findViewById(customTextViewId);
				pptextView = (PPTextView) tabView.findViewById(R.id.sliding_tab_view_text_view_custom);
				// Needs the custom layout to contain sliding_tab_view_text_view_custom, otherwise
				// this call throws.
				pptextView.setBackgroundColor(getResources().getColor(R.color.transparent));

				// Icons load only for issue-selection adapters whose icon name is non-empty; the
				// selected icon uses the same name with "-filled" appended.
				if (adapter instanceof IssueSelectionPagerAdapter && !((IssueSelectionPagerAdapter) adapter).getPageTitleText(i).isEmpty()) {
					imageViewSelected = (ImageView) tabView.findViewById(R.id.sliding_tab_view_image_view_selected);
					imageViewUnselected = (ImageView) tabView.findViewById(R.id.sliding_tab_view_image_view_unselected);
					imageViewSelected.setBackgroundColor(getResources().getColor(R.color.transparent));
					imageViewUnselected.setBackgroundColor(getResources().getColor(R.color.transparent));

					final String date = ((IssueSelectionPagerAdapter) adapter).getPageTitleText(i);
					final int targetSize = (int) getResources().getDimension(R.dimen.sliding_tab_view_image_view_size);

					imageViewSelected.setImageDrawable(drawableLoader.load(date + "-filled", targetSize));
					imageViewUnselected.setImageDrawable(drawableLoader.load(date, targetSize));
				}
			}

			if (tabView == null) {
				tabView = createTabView(getContext());
			}

			// Without a custom layout the tab view is the PPTextView itself.
			if (textView == null && PPTextView.class.isInstance(tabView)) {
				textView = (PPTextView) tabView;
			}

			if (pptextView == null) {
				pptextView = textView;
			}

			if (pptextView != null) {
				pptextView.setText(adapter.getPageTitle(i));

				if (adapter instanceof HomeTabsAdapter) {
					if (configItems != null) {
						configItems.setItemLabel(((HomeTabsAdapter) adapter).getTabId(i), pptextView);
					}
				}

				pptextView.setTextColor(tabTextColor);
				pptextView.setEllipsize(TextUtils.TruncateAt.END);
			}

			// Unlike the HomeTabsAdapter branch, this assumes configItems is non-null.
			if (adapter instanceof IssueSelectionPagerAdapter) {
				IssueSelectionPagerAdapter selectionPagerAdapter = (IssueSelectionPagerAdapter) adapter;
				configItems.setItemLabel((int) selectionPagerAdapter.getPageId(i), pptextView);
			}

			layoutProvider.applyTextStyle(selectedTemplate, configItems, pptextView);

			tabView.setOnClickListener(tabClickListener);

			tabViews.add(pptextView);

			tabStrip.addView(tabView);
		}
		// Colors must be bound before the click below, because that click calls updateTabColors.
		setupColors();

		// Selects the initial tab through its click listener so the pager and tab colors update
		// together.
		View initialTab = tabStrip.getChildAt(currentTab);
		if (initialTab != null) {
			initialTab.performClick();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (viewPager != null) {
			scrollToTab(viewPager.getCurrentItem(), 0);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Hands the tab text views back to configItems while detaching; the list itself is kept.
		for (PPTextView view : tabViews) {
			configItems.unregisterView(view);
		}
		super.onDetachedFromWindow();
	}

	/**
	 * positionOffset is in pixels. Every tab but the first, and any partial scroll, is kept
	 * scrollOffset pixels from the left edge; out-of-range indexes do nothing.
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = tabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}

		View selectedChild = tabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + positionOffset;

			if (tabIndex > 0 || positionOffset > 0) {
				// If we're not at the first child and then we need to remove the offset
				targetScrollX -= scrollOffset;
			}

			scrollTo(targetScrollX, 0);
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		private int scrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int tabStripChildCount = tabStrip.getChildCount();
			if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
				return;
			}

			tabStrip.onViewPagerPageChanged(position, positionOffset);

			View selectedTitle = tabStrip.getChildAt(position);
			// Pixels scrolled into the current tab; an offset of 0.5 on a 200 px tab gives 100.
			int extraOffset = selectedTitle != null
					? (int) (positionOffset * selectedTitle.getWidth())
							: 0;
					scrollToTab(position, extraOffset);

					if (pageChangeListener != null) {
						pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
					}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// While the user drags, onPageScrolled already moves the indicator; this only moves it
			// for jumps made while idle.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}

			updateTabColors();

			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

	}

	/*
	 * Sets up the selected and unselected tab colors when a custom tab layout is used.
	 */
	private void setupColors() {
		if (customTabLayout > 0) {
			tabStrip.setCustomTabColorsEnabled(true);

			// Resource ids come from the template; -1 means none, so the default color stays.
			int selectedColorResource = layoutProvider.getPriority(selectedTemplate);
			if (selectedColorResource != -1) {
				this.selectedTabColor = getResources().getColor(selectedColorResource);
			}

			int unselectedColorResource = layoutProvider.getGroupId(selectedTemplate);
			if (unselectedColorResource != -1) {
				this.unselectedTabColor = getResources().getColor(unselectedColorResource);
			}

			int selectedColorConfigKey = layoutProvider.getSortOrder(selectedTemplate);
			// Config values later override the colors; a value that is not a color falls back to
			// black, and the tabs are repainted.
			configItems.setItemHolder(selectedColorConfigKey, new ViewBinding(tabStrip) {
				@Override
				public void bind(Object data) {
					SlidingTabLayout.this.selectedTabColor = RalsaviaUtilities.getColorOrDefault(data.toString(), Color.BLACK);
					updateTabColors();
				}
			});

			int unselectedColorConfigKey = layoutProvider.getTheme(selectedTemplate);
			configItems.setItemHolder(unselectedColorConfigKey, new ViewBinding(tabStrip) {
				@Override
				public void bind(Object data) {
					SlidingTabLayout.this.unselectedTabColor = RalsaviaUtilities.getColorOrDefault(data.toString(), Color.BLACK);
					updateTabColors();
				}
			});
		}
	}

	/**
	 * The tab matching the pager's current item shows its selected icon tinted with the selected
	 * color; the others show the unselected icon. Text color follows the same rule.
	 */
	private void updateTabColors() {
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			ImageView imageViewSelected = (ImageView) tabStrip.getChildAt(i).findViewById(R.id.sliding_tab_view_image_view_selected);
			ImageView imageViewUnselected = (ImageView) tabStrip.getChildAt(i).findViewById(R.id.sliding_tab_view_image_view_unselected);

			int color = unselectedTabColor;
			if (viewPager.getCurrentItem() == i) {
				color = selectedTabColor;
				if (imageViewSelected != null && imageViewSelected.getDrawable() != null) {
					imageViewSelected.setVisibility(View.VISIBLE);
					imageViewSelected.getDrawable().setColorFilter(selectedTabColor, PorterDuff.Mode.SRC_IN);
				}
				if (imageViewUnselected != null) {
					imageViewUnselected.setVisibility(View.INVISIBLE);
				}
			} else {
				if (imageViewSelected != null) {
					imageViewSelected.setVisibility(View.INVISIBLE);
				}
				if (imageViewUnselected != null && imageViewUnselected.getDrawable() != null) {
					imageViewUnselected.setVisibility(View.VISIBLE);
					imageViewUnselected.getDrawable().setColorFilter(unselectedTabColor, PorterDuff.Mode.SRC_IN);
				}
			}

			final PPTextView ppTextView = (PPTextView) tabStrip.getChildAt(i).findViewById(R.id.sliding_tab_view_text_view_custom);
			if (ppTextView != null) {
				ppTextView.setTextColor(color);
			}

		}
	}

	private class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Matches the clicked view by identity to find its page index, then jumps without
			// animation.
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				if (v == tabStrip.getChildAt(i)) {
					viewPager.setCurrentItem(i, false);
				}
			}

			updateTabColors();

		}
	}

	private void injectDependencies() {
		// Skipped in the layout editor, where injection is not available.
		if (!isInEditMode()) {
			Injector.inject(this);
		}
	}
}
