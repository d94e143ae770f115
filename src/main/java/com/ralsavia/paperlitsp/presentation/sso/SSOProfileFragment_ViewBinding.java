/*
 * Looks up the profile header, the subscriptions container and the logout controls in
 * SSOProfileFragment's layout and writes them into the fragment's fields. It also routes clicks on
 * the logout button to the fragment's handler. unbind nulls every field and detaches that
 * listener, and it may run only once per binding. All lookups are required, so any id missing from
 * the layout fails when the binding is built.
 */
package com.ralsavia.paperlitsp.presentation.sso;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.reader.view.PPTextView;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds the views of SSOProfileFragment that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class SSOProfileFragment_ViewBinding implements Unbinder {
  private SSOProfileFragment target;

  /**
   * Kept separately from profileLogout so unbind can remove the listener from it.
   */
  private View viewOnProfileLogoutButtonPressed;

  public SSOProfileFragment_ViewBinding(final SSOProfileFragment target, View source) {
    this.target = target;

    target.subscriptionsLayout = Utils.findRequiredViewAsType(source, R.id.fragment_issue_paywall_subscriptions_layout, "field 'subscriptionsLayout'", LinearLayout.class);
    target.profileThumbPlaceholder = Utils.findRequiredViewAsType(source, R.id.profile_thumb_placeholder, "field 'profileThumbPlaceholder'", ImageView.class);
    target.profileThumb = Utils.findRequiredViewAsType(source, R.id.profile_thumb, "field 'profileThumb'", CircleImageView.class);
    target.profileName = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'profileName'", PPTextView.class);
    target.profileEmail = Utils.findRequiredViewAsType(source, R.id.profile_email, "field 'profileEmail'", PPTextView.class);
    target.profileLogout = Utils.findRequiredViewAsType(source, R.id.profile_logout, "field 'profileLogout'", Button.class);
    target.profileDescriptionLogout = Utils.findRequiredViewAsType(source, R.id.profile_description_logout, "field 'profileDescriptionLogout'", PPTextView.class);
    // The same profile_logout id is looked up a second time, as a plain View for the click
    // handler.
    viewOnProfileLogoutButtonPressed = Utils.findRequiredView(source, R.id.profile_logout, "method 'onProfileLogoutButtonPressed'");
    // Butter Knife's debouncing listener ignores a click that arrives while an earlier one is
    // still being handled, so quick double taps call onProfileLogoutButtonPressed only once.
    viewOnProfileLogoutButtonPressed.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onProfileLogoutButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    SSOProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subscriptionsLayout = null;
    target.profileThumbPlaceholder = null;
    target.profileThumb = null;
    target.profileName = null;
    target.profileEmail = null;
    target.profileLogout = null;
    target.profileDescriptionLogout = null;
    // Removing the listener stops the button from calling into the fragment once the binding is
    // gone.
    viewOnProfileLogoutButtonPressed.setOnClickListener(null);
    viewOnProfileLogoutButtonPressed = null;
  }
}
