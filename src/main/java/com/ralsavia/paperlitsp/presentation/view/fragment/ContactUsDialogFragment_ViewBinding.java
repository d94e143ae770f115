/*
 * Looks up every view of the contact form in the source tree and stores each one in a field of the
 * fragment. It then wires two debounced click listeners: the privacy policy link calls
 * openPrivacyPolicy and the submit button calls sendForm. unbind reverses this once, nulling the
 * fields and detaching both listeners.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.reader.view.PPButton;
import com.ralsavia.reader.view.PPTextView;

/**
 * Binds the views of ContactUsDialogFragment that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class ContactUsDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, so null here means the bindings are already
   * cleared.
   */
  private ContactUsDialogFragment target;

  /**
   * Kept so unbind can remove the listener. It is the same view as tvPrivacyPolicyLink, looked up
   * again by the same id.
   */
  private View viewOpenPrivacyPolicy;

  private View viewSendForm;

  public ContactUsDialogFragment_ViewBinding(final ContactUsDialogFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source tree or the view is not of the given
    // type; the quoted text names the field in that error.
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.contact_us_main_container, "field 'mainContainer'", RelativeLayout.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.fragment_contact_us_et_email, "field 'etEmail'", EditText.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.fragment_contact_us_et_name, "field 'etName'", EditText.class);
    target.etSubject = Utils.findRequiredViewAsType(source, R.id.fragment_contact_us_et_subject, "field 'etSubject'", EditText.class);
    target.etBody = Utils.findRequiredViewAsType(source, R.id.fragment_contact_us_et_body, "field 'etBody'", EditText.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.fragment_contact_us_title, "field 'tvTitle'", PPTextView.class);
    target.tvCaption = Utils.findRequiredViewAsType(source, R.id.fragment_contact_us_caption, "field 'tvCaption'", PPTextView.class);
    target.tvPrivacyPolicyLink = Utils.findRequiredViewAsType(source, R.id.privacy_policy_link, "field 'tvPrivacyPolicyLink'", PPTextView.class);
    target.cbPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.privacy_policy_checkbox, "field 'cbPrivacyPolicy'", CheckBox.class);
    target.tvSubmit = Utils.findRequiredViewAsType(source, R.id.fragment_contact_us_submit, "field 'tvSubmit'", PPButton.class);
    // The progress view is kept as a plain View, so a view of any type under that id is accepted.
    target.pbSendProgress = Utils.findRequiredView(source, R.id.fragment_contact_us_progress, "field 'pbSendProgress'");
    viewOpenPrivacyPolicy = Utils.findRequiredView(source, R.id.privacy_policy_link, "method 'openPrivacyPolicy'");
    // DebouncingOnClickListener ignores further clicks until a reset it posts to the view has run,
    // so a fast double tap calls the method once.
    viewOpenPrivacyPolicy.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openPrivacyPolicy();
      }
    });
    // The submit button is found again by id for its listener, so tvSubmit and this field refer to
    // the same view.
    viewSendForm = Utils.findRequiredView(source, R.id.fragment_contact_us_submit, "method 'sendForm'");
    viewSendForm.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendForm();
      }
    });
  }

  @Override
  public void unbind() {
    ContactUsDialogFragment target = this.target;
    // A second call throws instead of running the clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainContainer = null;
    target.close = null;
    target.etEmail = null;
    target.etName = null;
    target.etSubject = null;
    target.etBody = null;
    target.tvTitle = null;
    target.tvCaption = null;
    target.tvPrivacyPolicyLink = null;
    target.cbPrivacyPolicy = null;
    target.tvSubmit = null;
    target.pbSendProgress = null;
    // Removing the listeners stops clicks on these views from reaching the fragment after unbind.
    viewOpenPrivacyPolicy.setOnClickListener(null);
    viewOpenPrivacyPolicy = null;
    viewSendForm.setOnClickListener(null);
    viewSendForm = null;
  }
}
