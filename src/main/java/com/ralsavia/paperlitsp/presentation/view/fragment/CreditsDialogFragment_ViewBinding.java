package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView;
import com.ralsavia.reader.view.PPButton;
import com.ralsavia.reader.view.PPTextView;

/**
 * Binds the views of CreditsDialogFragment that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class CreditsDialogFragment_ViewBinding implements Unbinder {
  private CreditsDialogFragment target;

  private View viewOpenPrivacyPolicy;

  /**
   * Each required lookup throws if an id is absent from source or its view has the wrong type, so
   * the layout must contain every id.
   */
  public CreditsDialogFragment_ViewBinding(final CreditsDialogFragment target, View source) {
    this.target = target;

    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.fragment_credits_image_logo, "field 'ivLogo'", CachedUrlImageView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.fragment_credits_text_version, "field 'tvVersion'", PPTextView.class);
    target.tvCopyright = Utils.findRequiredViewAsType(source, R.id.fragment_credits_text_copyright, "field 'tvCopyright'", PPTextView.class);
    target.tvDeviceId = Utils.findRequiredViewAsType(source, R.id.fragment_credits_device_id, "field 'tvDeviceId'", PPTextView.class);
    // privacyPolicyContainer and separator are kept as plain Views, so views of any type under
    // those ids are accepted.
    target.privacyPolicyContainer = Utils.findRequiredView(source, R.id.fragment_credits_privacy_policy_container, "field 'privacyPolicyContainer'");
    target.buttonPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.fragment_credits_privacy_policy_open_button, "field 'buttonPrivacyPolicy'", PPButton.class);
    target.separator = Utils.findRequiredView(source, R.id.credits_separator, "field 'separator'");
    // Found again with buttonPrivacyPolicy's id, so both fields refer to the same view; this one
    // is kept for unbind.
    viewOpenPrivacyPolicy = Utils.findRequiredView(source, R.id.fragment_credits_privacy_policy_open_button, "method 'openPrivacyPolicy'");
    viewOpenPrivacyPolicy.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openPrivacyPolicy();
      }
    });
  }

  @Override
  public void unbind() {
    CreditsDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.close = null;
    target.ivLogo = null;
    target.tvVersion = null;
    target.tvCopyright = null;
    target.tvDeviceId = null;
    target.privacyPolicyContainer = null;
    target.buttonPrivacyPolicy = null;
    target.separator = null;
    // Clearing the listener stops a later click from calling openPrivacyPolicy on the unbound
    // fragment.
    viewOpenPrivacyPolicy.setOnClickListener(null);
    viewOpenPrivacyPolicy = null;
  }
}
