/*
 * Connects an SSOLoginFragment to its inflated layout. The constructor looks up four required
 * views, stores them in the fragment's fields and routes taps on the Google sign-in button to
 * onGooglePlusLoginButtonPressed. unbind reverses all of this and may be called only once.
 */
package com.ralsavia.paperlitsp.presentation.sso;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.common.SignInButton;
import com.ralsavia.paperlitsp.R;

public class SSOLoginFragment_ViewBinding implements Unbinder {
  private SSOLoginFragment target;

  private View googleButtonView;

  public SSOLoginFragment_ViewBinding(final SSOLoginFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with the quoted field name if the id is missing or has another
    // type, so a layout mismatch fails at bind time instead of later.
    target.rootLayoutContent = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'rootLayoutContent'", ViewGroup.class);
    target.nativeLayoutContent = Utils.findRequiredViewAsType(source, R.id.sso_native_login_layout_content_root, "field 'nativeLayoutContent'", ViewGroup.class);
    target.socialLogin = Utils.findRequiredViewAsType(source, R.id.social_login, "field 'socialLogin'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.plus_sign_in_button, "field 'googleButton' and method 'onGooglePlusLoginButtonPressed'");
    target.googleButton = Utils.castView(view, R.id.plus_sign_in_button, "field 'googleButton'", SignInButton.class);
    // Kept in this binding so unbind can still remove the click listener after the fragment's
    // googleButton field is cleared.
    googleButtonView = view;
    // The debouncing listener turns rapid repeated taps into a single call of the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGooglePlusLoginButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    SSOLoginFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootLayoutContent = null;
    target.nativeLayoutContent = null;
    target.socialLogin = null;
    target.googleButton = null;

    googleButtonView.setOnClickListener(null);
    googleButtonView = null;
  }
}
