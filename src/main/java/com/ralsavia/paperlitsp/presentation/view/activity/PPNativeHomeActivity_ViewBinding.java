/*
 * Looks up each view the activity declares with BindView by its id in the source view and assigns
 * it to the matching activity field; unbind then clears those fields, and can do so only once.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.CustomToolbar;
import com.ralsavia.paperlitsp.presentation.view.component.HomeViewPager;
import com.ralsavia.paperlitsp.presentation.view.component.SlidingTabLayout;
import com.ralsavia.reader.view.PPTextView;

public class PPNativeHomeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which clears it.
   */
  private PPNativeHomeActivity target;

  public PPNativeHomeActivity_ViewBinding(PPNativeHomeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the field when the id is missing
    // or the view has the wrong type, so a layout change fails at bind time.
    target.newsstandToolbar = Utils.findRequiredViewAsType(source, R.id.native_home_activity_toolbar_newsstand_level, "field 'newsstandToolbar'", CustomToolbar.class);
    target.swipeIgnoreArea = Utils.findRequiredView(source, R.id.native_home_activity_menu_swipe_ignore_area, "field 'swipeIgnoreArea'");
    target.swipeSensibleArea = Utils.findRequiredView(source, R.id.native_home_activity_menu_swipe_sensible_area, "field 'swipeSensibleArea'");
    target.loadingErrorLabel = Utils.findRequiredViewAsType(source, R.id.native_home_activity_error_label, "field 'loadingErrorLabel'", PPTextView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.native_home_activity_loading_progress, "field 'loadingLayout'", FrameLayout.class);
    target.loadingProgressBar = Utils.findRequiredViewAsType(source, R.id.native_home_activity_loading_progressbar, "field 'loadingProgressBar'", ProgressBar.class);
    target.homeSlidingTabLayout = Utils.findRequiredViewAsType(source, R.id.fragment_tabbed_container_tab_layout, "field 'homeSlidingTabLayout'", SlidingTabLayout.class);
    target.homeViewPager = Utils.findRequiredViewAsType(source, R.id.home_viewpager, "field 'homeViewPager'", HomeViewPager.class);
  }

  @Override
  public void unbind() {
    PPNativeHomeActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so this binding no longer holds the activity.
    this.target = null;

    target.newsstandToolbar = null;
    target.swipeIgnoreArea = null;
    target.swipeSensibleArea = null;
    target.loadingErrorLabel = null;
    target.loadingLayout = null;
    target.loadingProgressBar = null;
    target.homeSlidingTabLayout = null;
    target.homeViewPager = null;
  }
}
