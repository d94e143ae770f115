/*
 * Wires a PaywallDialogFragment to its layout: the constructor finds the sections container, the
 * close icon and the loading spinner in the source view and stores them in the fragment, and
 * unbind nulls them again. The spinner is looked up as a plain View, so only its presence is
 * checked, while the other two must also have the declared type.
 */
package com.ralsavia.paperlitsp.presentation.view.paywall;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;

/**
 * Binds the views of PaywallDialogFragment that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class PaywallDialogFragment_ViewBinding implements Unbinder {
  private PaywallDialogFragment target;

  public PaywallDialogFragment_ViewBinding(PaywallDialogFragment target, View source) {
    this.target = target;

    target.sectionContainer = Utils.findRequiredViewAsType(source, R.id.sections_container, "field 'sectionContainer'", LinearLayout.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
    target.loadingSpinner = Utils.findRequiredView(source, R.id.fragment_issue_paywall_loading_spinner, "field 'loadingSpinner'");
  }

  @Override
  public void unbind() {
    PaywallDialogFragment target = this.target;
    // target is cleared before the fields, so calling unbind twice throws instead of nulling them
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sectionContainer = null;
    target.close = null;
    target.loadingSpinner = null;
  }
}
