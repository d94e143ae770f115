/*
 * Connects SPLoginFragment's layout to its fields and click handlers: the constructor finds the
 * two text fields and the sign-in button, routes clicks on that button and on the social sign-in
 * button to the matching fragment methods, and keeps both button views so unbind can remove their
 * listeners. Each lookup is required, so a view that is missing or of the wrong type fails at bind
 * time. unbind may be called only once.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;

public class SPLoginFragment_ViewBinding implements Unbinder {
  private SPLoginFragment target;

  private View viewRalsaviaSignIn;

  private View viewPlusSignIn;

  public SPLoginFragment_ViewBinding(final SPLoginFragment target, View source) {
    this.target = target;

    View view;
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.login_layout_edittext_email, "field 'emailEditText'", EditText.class);
    target.pswEditText = Utils.findRequiredViewAsType(source, R.id.login_layout_edittext_psw, "field 'pswEditText'", EditText.class);
    // The sign-in button is looked up once and serves both as the field and as the click target.
    view = Utils.findRequiredView(source, R.id.ralsavia_sign_in_button, "field 'ppSignInButton' and method 'onRalsaviaLoginButtonPressed'");
    target.ppSignInButton = Utils.castView(view, R.id.ralsavia_sign_in_button, "field 'ppSignInButton'", Button.class);
    viewRalsaviaSignIn = view;
    // The debouncing listener ignores a repeat tap that comes before the previous click has been
    // handled, so one burst of taps starts one login.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRalsaviaLoginButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.plus_sign_in_button, "method 'onGooglePlusLoginButtonPressed'");
    viewPlusSignIn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGooglePlusLoginButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    SPLoginFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEditText = null;
    target.pswEditText = null;
    target.ppSignInButton = null;

    viewRalsaviaSignIn.setOnClickListener(null);
    viewRalsaviaSignIn = null;
    viewPlusSignIn.setOnClickListener(null);
    viewPlusSignIn = null;
  }
}
