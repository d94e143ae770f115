/*
 * Looks up FeedFragment's views in an inflated layout, assigns them to its fields, and clears them
 * again on unbind. The swipe container, no-items text and toolbar views are required and fail the
 * lookup when absent, while the two lists are optional and may be null, which is why FeedFragment
 * null-checks them and picks its list setup by which one is present.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.recyclerviewasymmetric.AsymmetricRecyclerView;
import com.ralsavia.reader.view.PPTextView;

public class FeedFragment_ViewBinding implements Unbinder {
  private FeedFragment target;

  public FeedFragment_ViewBinding(FeedFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.asymmetricListView = Utils.findOptionalViewAsType(source, R.id.recyclerView, "field 'asymmetricListView'", AsymmetricRecyclerView.class);
    target.feedListView = Utils.findOptionalViewAsType(source, R.id.feed_listview, "field 'feedListView'", RecyclerView.class);
    target.noFeedsAvailableTextView = Utils.findRequiredViewAsType(source, R.id.feed_noitem, "field 'noFeedsAvailableTextView'", PPTextView.class);
    target.innerToolbar = Utils.findRequiredView(source, R.id.inner_toolbar, "field 'innerToolbar'");
    target.innerToolbarTitle = Utils.findRequiredViewAsType(source, R.id.inner_toolbar_title, "field 'innerToolbarTitle'", PPTextView.class);
  }

  @Override
  public void unbind() {
    FeedFragment target = this.target;
    // The target is nulled before the fields are cleared, so a second unbind throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.asymmetricListView = null;
    target.feedListView = null;
    target.noFeedsAvailableTextView = null;
    target.innerToolbar = null;
    target.innerToolbarTitle = null;
  }
}
