/*
 * Wires the close image of SSOFragment's layout into the fragment when built with the fragment's
 * root view; the binding is made once per view and must be unbound exactly once.
 */
package com.ralsavia.paperlitsp.presentation.sso;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;

/**
 * Binds the views of SSOFragment that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class SSOFragment_ViewBinding implements Unbinder {
  private SSOFragment target;

  public SSOFragment_ViewBinding(SSOFragment target, View source) {
    this.target = target;

    // Butter Knife throws here if the close id is missing from the layout or is not an ImageView,
    // so a layout change fails at bind time.
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
  }

  @Override
  public void unbind() {
    SSOFragment target = this.target;
    // target is nulled below, so a second unbind throws instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.close = null;
  }
}
