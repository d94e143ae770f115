/*
 * Binds SPSignInActivity's loading spinner and routes its clicks to onSpinnerClicked. The
 * constructor looks the spinner up twice under one id: once typed as a FrameLayout for the field,
 * and once as a plain View for the click listener. unbind nulls the field and removes the
 * listener, and it may run only once.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;

/**
 * Binds the views of SPSignInActivity that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class SPSignInActivity_ViewBinding implements Unbinder {
  private SPSignInActivity target;

  private View viewOnSpinnerClicked;

  public SPSignInActivity_ViewBinding(final SPSignInActivity target, View source) {
    this.target = target;

    // A required lookup, so a layout without this id, or with a view that is not a FrameLayout,
    // throws when the binding is built.
    target.loadingSpinner = Utils.findRequiredViewAsType(source, R.id.sign_in_activity_loading_spinner, "field 'loadingSpinner'", FrameLayout.class);
    viewOnSpinnerClicked = Utils.findRequiredView(source, R.id.sign_in_activity_loading_spinner, "method 'onSpinnerClicked'");
    // The debouncing listener drops a click that arrives while a previous one is still being
    // handled.
    viewOnSpinnerClicked.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSpinnerClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SPSignInActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingSpinner = null;
    // The listener is removed before the reference is dropped, so the spinner stops calling into
    // the activity.
    viewOnSpinnerClicked.setOnClickListener(null);
    viewOnSpinnerClicked = null;
  }
}
