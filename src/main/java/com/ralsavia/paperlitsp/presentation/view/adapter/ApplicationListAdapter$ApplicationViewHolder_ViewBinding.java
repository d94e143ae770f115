/*
 * Fills an application row holder with its icon, app name and bundle id views, looked up in the
 * row's view when the binding is made. Each lookup is required and typed, so a row layout missing
 * one of these ids fails at bind time. unbind nulls the three fields and may run only once.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView;
import com.ralsavia.reader.view.PPTextView;

/**
 * Binds the views of ApplicationListAdapter.ApplicationViewHolder that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class ApplicationListAdapter$ApplicationViewHolder_ViewBinding implements Unbinder {
  private ApplicationListAdapter.ApplicationViewHolder target;

  public ApplicationListAdapter$ApplicationViewHolder_ViewBinding(ApplicationListAdapter.ApplicationViewHolder target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not a CachedUrlImageView.
    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.application_list_element_icon, "field 'iconImageView'", CachedUrlImageView.class);
    target.appNameTextView = Utils.findRequiredViewAsType(source, R.id.application_list_element_app_name, "field 'appNameTextView'", PPTextView.class);
    target.bundleIdTextView = Utils.findRequiredViewAsType(source, R.id.application_list_element_bundle_id, "field 'bundleIdTextView'", PPTextView.class);
  }

  @Override
  public void unbind() {
    ApplicationListAdapter.ApplicationViewHolder target = this.target;
    // Guards against unbinding twice; target is nulled right after.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconImageView = null;
    target.appNameTextView = null;
    target.bundleIdTextView = null;
  }
}
