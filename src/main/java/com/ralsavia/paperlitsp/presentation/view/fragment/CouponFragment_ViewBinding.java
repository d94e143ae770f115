/*
 * Binds the coupon screen's close icon, code field, progress container and redeem button into the
 * fragment's fields. A debounced click on the redeem button calls onRedeemButtonPressed. unbind
 * nulls the fields, detaches the listener and may run only once.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.reader.view.PPButton;

/**
 * Binds the views of CouponFragment that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class CouponFragment_ViewBinding implements Unbinder {
  private CouponFragment target;

  private View viewOnRedeemButtonPressed;

  public CouponFragment_ViewBinding(final CouponFragment target, View source) {
    this.target = target;

    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
    target.redeemCouponEditext = Utils.findRequiredViewAsType(source, R.id.redeem_coupon_editext, "field 'redeemCouponEditext'", EditText.class);
    // Stored as a plain View, so the progress container may be a view of any type.
    target.progressView = Utils.findRequiredView(source, R.id.dialog_loading_progressbar_container, "field 'progressView'");
    target.redeemButton = Utils.findRequiredViewAsType(source, R.id.subscription_redeem_button, "field 'redeemButton'", PPButton.class);
    // This is the same view as redeemButton, found again by id; keeping it lets unbind remove the
    // listener.
    viewOnRedeemButtonPressed = Utils.findRequiredView(source, R.id.subscription_redeem_button, "method 'onRedeemButtonPressed'");
    viewOnRedeemButtonPressed.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRedeemButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    CouponFragment target = this.target;
    // Throws on a second unbind, so the fields are cleared and the listener removed only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.close = null;
    target.redeemCouponEditext = null;
    target.progressView = null;
    target.redeemButton = null;
    viewOnRedeemButtonPressed.setOnClickListener(null);
    viewOnRedeemButtonPressed = null;
  }
}
