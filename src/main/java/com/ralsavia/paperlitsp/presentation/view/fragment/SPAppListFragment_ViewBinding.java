/*
 * Binds SPAppListFragment's list, empty-message text, search field and reset button to views in
 * its layout, and routes taps on the reset button and the logout icon to searchReset and
 * performPreviewerLogout. Every view here is required, so a layout missing one of these ids makes
 * binding fail at once. unbind reverses this once.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;

public class SPAppListFragment_ViewBinding implements Unbinder {
  private SPAppListFragment target;

  private View searchResetClickTarget;

  private View logoutClickTarget;

  public SPAppListFragment_ViewBinding(final SPAppListFragment target, View source) {
    this.target = target;

    View view;
    target.appListRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_app_list_view, "field 'appListRecyclerView'", RecyclerView.class);
    target.noAppsAvailableTextView = Utils.findRequiredViewAsType(source, R.id.fragment_no_apps_available_message, "field 'noAppsAvailableTextView'", TextView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_app, "field 'searchView'", SearchView.class);
    // The reset button is both a field and a click target, so it is looked up once and used for
    // both.
    view = Utils.findRequiredView(source, R.id.filter_reset, "field 'searchViewReset' and method 'searchReset'");
    target.searchViewReset = Utils.castView(view, R.id.filter_reset, "field 'searchViewReset'", Button.class);
    searchResetClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchReset();
      }
    });
    // The logout icon is only a click target and is not stored on the fragment.
    view = Utils.findRequiredView(source, R.id.fragment_app_list_header_logout_icon, "method 'performPreviewerLogout'");
    logoutClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.performPreviewerLogout();
      }
    });
  }

  @Override
  public void unbind() {
    SPAppListFragment target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appListRecyclerView = null;
    target.noAppsAvailableTextView = null;
    target.searchView = null;
    target.searchViewReset = null;

    // No null checks are needed here because both targets came from required lookups.
    searchResetClickTarget.setOnClickListener(null);
    searchResetClickTarget = null;
    logoutClickTarget.setOnClickListener(null);
    logoutClickTarget = null;
  }
}
