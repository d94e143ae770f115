/*
 * Binds the sponsor logo of SPSplashScreenActivity into its field when built from the activity's
 * view; unbind nulls it and may run only once per binding.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView;

/**
 * Binds the views of SPSplashScreenActivity that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class SPSplashScreenActivity_ViewBinding implements Unbinder {
  private SPSplashScreenActivity target;

  public SPSplashScreenActivity_ViewBinding(SPSplashScreenActivity target, View source) {
    this.target = target;

    // Required and typed, so a missing id, or a view that is not a CachedUrlImageView, throws when
    // the binding is built.
    target.sponsorLogoImageView = Utils.findRequiredViewAsType(source, R.id.sp_splash_sponsor_logo, "field 'sponsorLogoImageView'", CachedUrlImageView.class);
  }

  @Override
  public void unbind() {
    SPSplashScreenActivity target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sponsorLogoImageView = null;
  }
}
