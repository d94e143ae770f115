/*
 * Binds the purchase restore screen's close icon, logo, three action buttons, progress bar and the
 * three layouts around the buttons into the fragment's fields. No click listeners are wired in
 * this binding, so unbind has only fields to clear.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;

/**
 * Binds the views of PurchaseRestoreFragment that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class PurchaseRestoreFragment_ViewBinding implements Unbinder {
  private PurchaseRestoreFragment target;

  /**
   * Every lookup is required: a missing id or a view of another type throws, and the message names
   * the field.
   */
  public PurchaseRestoreFragment_ViewBinding(PurchaseRestoreFragment target, View source) {
    this.target = target;

    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    // The buttons are typed as Button, so a view under these ids that is not a Button fails the
    // lookup.
    target.restoreButton = Utils.findRequiredViewAsType(source, R.id.restore_purchase_button, "field 'restoreButton'", Button.class);
    target.subscriberButton = Utils.findRequiredViewAsType(source, R.id.subscriber_purchase_button, "field 'subscriberButton'", Button.class);
    target.redeemButton = Utils.findRequiredViewAsType(source, R.id.redeem_coupon_purchase_button, "field 'redeemButton'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.restore_purchase_progress, "field 'progressBar'", ProgressBar.class);
    target.restoreLayout = Utils.findRequiredViewAsType(source, R.id.restore_purchase_layout, "field 'restoreLayout'", RelativeLayout.class);
    target.subscriberLayout = Utils.findRequiredViewAsType(source, R.id.subscriber_purchase_layout, "field 'subscriberLayout'", RelativeLayout.class);
    target.redeemLayout = Utils.findRequiredViewAsType(source, R.id.redeem_purchase_layout, "field 'redeemLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PurchaseRestoreFragment target = this.target;
    // unbind may run once; a second call throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.close = null;
    target.logo = null;
    target.restoreButton = null;
    target.subscriberButton = null;
    target.redeemButton = null;
    target.progressBar = null;
    target.restoreLayout = null;
    target.subscriberLayout = null;
    target.redeemLayout = null;
  }
}
