/*
 * Finds the toolbar's logo and title views in the source view and stores them in the target's
 * fields. It keeps the target only so that unbind can null those same fields once.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.reader.view.PPTextView;

/**
 * Binds the views of CustomToolbar that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class CustomToolbar_ViewBinding implements Unbinder {
  private CustomToolbar target;

  public CustomToolbar_ViewBinding(CustomToolbar target, View source) {
    this.target = target;

    // The quoted field name is passed to findRequiredViewAsType for its failure message when the
    // id is missing or the view has another type.
    target.toolbarLogo = Utils.findRequiredViewAsType(source, R.id.native_home_activity_logo, "field 'toolbarLogo'", CachedUrlImageView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.native_home_activity_toolbar_first_level_title, "field 'toolbarTitle'", PPTextView.class);
  }

  @Override
  public void unbind() {
    CustomToolbar target = this.target;
    // The first unbind nulls target, so a second call throws instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarLogo = null;
    target.toolbarTitle = null;
  }
}
