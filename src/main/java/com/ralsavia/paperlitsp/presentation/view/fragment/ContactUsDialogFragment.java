/*
 * Shows a contact form dialog whose input fields and privacy checkbox are tied through binders to
 * values of a fragment-scoped ContactUsModel, which the injected presenter also receives, so the
 * presenter reads the form from the model and answers through the SignInView callbacks. Injection
 * and model setup happen in onCreate, before onCreateView builds the binders that need the model.
 * Colors come from a shared tint manager keyed by configuration strings, and the registrations and
 * binders made in onCreateView are released in onDestroyView. Submitting is handed to the
 * presenter, while the privacy link broadcasts a web-content request and closes the dialog.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.app.services.CheckBoxBinding;
import com.ralsavia.paperlitsp.app.services.EditTextBinding;
import com.ralsavia.paperlitsp.presentation.presenters.ContactUsPresenter;
import com.ralsavia.paperlitsp.presentation.view.SignInView;
import com.ralsavia.paperlitsp.presentation.view.model.ContactUsModel;
import com.ralsavia.paperlitsp.ui.binding.ViewBinding;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPButton;
import com.ralsavia.reader.view.PPTextView;

public class ContactUsDialogFragment extends ModalDialogFragment implements SignInView {

    /**
     * Receives this view and the model in initViewModel, is attached on each onResume and is
     * detached once in onDestroy.
     */
    @Inject
    ContactUsPresenter presenter;

    /**
     * Shared color registry; the views registered with it in applyColors are unregistered in
     * onDestroyView.
     */
    @Inject
    ConfigItemsView tintManager;

    @Inject
    AppConfiguration configuration;

    @BindView(R.id.contact_us_main_container)
    RelativeLayout mainContainer;

    @BindView(R.id.close)
    ImageView close;

    @BindView(R.id.fragment_contact_us_et_email)
    EditText etEmail;

    @BindView(R.id.fragment_contact_us_et_name)
    EditText etName;

    @BindView(R.id.fragment_contact_us_et_subject)
    EditText etSubject;

    @BindView(R.id.fragment_contact_us_et_body)
    EditText etBody;

    @BindView(R.id.fragment_contact_us_title)
    PPTextView tvTitle;

    @BindView(R.id.fragment_contact_us_caption)
    PPTextView tvCaption;

    @BindView(R.id.privacy_policy_link)
    PPTextView tvPrivacyPolicyLink;

    @BindView(R.id.privacy_policy_checkbox)
    CheckBox cbPrivacyPolicy;

    @BindView(R.id.fragment_contact_us_submit)
    PPButton tvSubmit;

    @BindView(R.id.fragment_contact_us_progress)
    View pbSendProgress;

    /**
     * Obtained from ViewModelProviders with this fragment as scope, so the same instance survives
     * configuration changes and is the one handed to the presenter.
     */
    private ContactUsModel viewModel;

    /**
     * Each binder links one form control to a value on viewModel; they are created per view in
     * onCreateView and unbound in onDestroyView, so a recreated view gets fresh binders.
     */
    private EditTextBinding emailBinder;
    private EditTextBinding nameBinder;
    private EditTextBinding subjectBinder;
    private EditTextBinding bodyBinder;
    private CheckBoxBinding checkboxBinder;

    /**
     * Factory with no arguments, since everything the dialog needs comes from injection and the
     * model.
     */
    public static ContactUsDialogFragment getViews() {
        return new ContactUsDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initViewModel, which calls presenter.bind and would otherwise
        // find no presenter.
        Injector.inject(this);
        initViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        ButterKnife.bind(this, view);
        applyColors();
        // OR-ing in the underline flag keeps the text view's existing paint flags instead of
        // replacing them.
        tvPrivacyPolicyLink.setPaintFlags(tvPrivacyPolicyLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The binders read the model created in onCreate, which always runs before onCreateView.
        emailBinder = new EditTextBinding(etEmail, viewModel.getTitle());
        nameBinder = new EditTextBinding(etName, viewModel.getMessage());
        subjectBinder = new EditTextBinding(etSubject, viewModel.getEmail());
        bodyBinder = new EditTextBinding(etBody, viewModel.getPhone());
        checkboxBinder = new CheckBoxBinding(cbPrivacyPolicy, viewModel.getLoading());

        // dismissAllowingStateLoss lets the close icon work even after the host has saved its
        // state.
        bindIconClick(close, R.color.primary_tint_color_1, v -> dismissAllowingStateLoss());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaching on every resume means the presenter can get onAttach several times over the
        // dialog's life, while onDetach comes only once.
        presenter.onAttach(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the tint registrations made in applyColors for the container, title, caption,
        // submit button and the four inputs.
        tintManager.unregisterView(mainContainer);
        tintManager.unregisterView(tvTitle);
        tintManager.unregisterView(tvCaption);
        tintManager.unregisterView(tvSubmit);
        tintManager.unregisterView(etBody);
        tintManager.unregisterView(etEmail);
        tintManager.unregisterView(etSubject);
        tintManager.unregisterView(etName);

        // Binders are released together with the view they wrap; the model itself lives on until
        // the fragment is destroyed.
        emailBinder.unbind();
        nameBinder.unbind();
        subjectBinder.unbind();
        bodyBinder.unbind();
        checkboxBinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching in onDestroy rather than onDestroyView keeps the presenter bound across view
        // recreation.
        presenter.onDetach();
    }

    @Override
    public void onPageChanged(int page, int size) {
        // ignore
    }

    @Override
    public void hideProgress() {
        pbSendProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyState() {
        // INVISIBLE keeps the progress indicator's space in the layout, so the form does not
        // shift.
        pbSendProgress.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showSignInPrompt() {
        Toast.makeText(getContext(), "Message Sent", Toast.LENGTH_LONG).show();
        // The toast is shown first and stays on screen on its own after the dialog is dismissed.
        dismissAllowingStateLoss();
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(ContactUsModel.class);
        // The presenter gets both the view and the model so it can read form values from the model
        // and call back into this view.
        presenter.bind(this, viewModel);
    }

    /**
     * Case-sensitive suffix test on the whole string: "terms.pdf" matches, while "terms.PDF" or
     * "terms.pdf?v=2" do not; url must not be null.
     */
    private boolean isPdf(String url) {
        return url.endsWith("pdf");
    }

    @OnClick(R.id.privacy_policy_link)
    public void openPrivacyPolicy() {
        String url = configuration.getSupportUrl();
        String wrapUrl;
        // PDF addresses are appended as a query parameter to an embedded document viewer address,
        // so the web-content screen gets a page to show; any other address is sent unchanged.
        if (isPdf(url)) {
            wrapUrl = "http://docs.google.com/gview?embedded=true&url=" + url;
        } else {
            wrapUrl = url;
        }
        // The request travels by in-process local broadcast, so only receivers in this app
        // registered for this action string see it; the dialog closes whether or not one handles
        // it.
        Intent openIntent = new Intent("PPNativeHomeActivity.openWebContent");
        openIntent.putExtra("PPNativeHomeActivity.webContentUrl", wrapUrl);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(openIntent);
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.fragment_contact_us_submit)
    public void sendForm() {
        // No form values are passed here; the presenter reads them from the shared model.
        presenter.submitContact();
    }

    /**
     * Registers each themed view with the tint manager under a configuration key: plain views get
     * a background color, text views a text color, and the holders below run a custom bind.
     */
    private void applyColors() {
        tintManager.setItemView(R.string.key_primary_background_color_1, mainContainer);
        tintManager.setItemText(R.string.key_primary_tint_color_1, tvTitle);
        tintManager.setItemText(R.string.key_primary_tint_color_1, tvCaption);
        tintManager.setItemText(R.string.key_primary_tint_color_1, cbPrivacyPolicy);
        tintManager.setItemHolder(R.string.key_primary_tint_color_1, new ViewBinding(etBody) {
            @Override
            public void bind(Object param) {
                Drawable selector = etBody.getBackground();

                // param is the value configured for the key; its string form is turned into a
                // color, with Color.BLACK as the default.
                int color = RalsaviaUtilities.getColorOrDefault(param.toString(), Color.BLACK);
                // SRC_IN keeps the drawable's shape and alpha but replaces its colors with the
                // tint, so the field's background takes the configured color while the text gets
                // the same color below.
                selector.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                CompatUtils.setBackground(etBody, selector);
                etBody.setTextColor(color);
            }
        });
        tintManager.setItemHolder(R.string.key_primary_tint_color_1, new ViewBinding(etEmail) {
            @Override
            public void bind(Object param) {
                Drawable selector = etEmail.getBackground();

                int color = RalsaviaUtilities.getColorOrDefault(param.toString(), Color.BLACK);
                selector.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                CompatUtils.setBackground(etEmail, selector);
                etEmail.setTextColor(color);
            }
        });
        tintManager.setItemHolder(R.string.key_primary_tint_color_1, new ViewBinding(etSubject) {
            @Override
            public void bind(Object param) {
                Drawable selector = etSubject.getBackground();

                int color = RalsaviaUtilities.getColorOrDefault(param.toString(), Color.BLACK);
                selector.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                CompatUtils.setBackground(etSubject, selector);
                etSubject.setTextColor(color);
            }
        });
        tintManager.setItemHolder(R.string.key_primary_tint_color_1, new ViewBinding(etName) {
            @Override
            public void bind(Object param) {
                Drawable selector = etName.getBackground();

                int color = RalsaviaUtilities.getColorOrDefault(param.toString(), Color.BLACK);
                selector.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                CompatUtils.setBackground(etName, selector);
                etName.setTextColor(color);
            }
        });
        tintManager.setItemHolder(R.string.key_primary_tint_color_1, new ViewBinding(tvSubmit) {
            @Override
            public void bind(Object param) {
                Drawable selector = tvSubmit.getBackground();

                int color = RalsaviaUtilities.getColorOrDefault(param.toString(), Color.BLACK);
                selector.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                CompatUtils.setBackground(tvSubmit, selector);
                tvSubmit.setTextColor(color);
            }
        });
        // The checkbox is registered twice under the same key, once above for its text color and
        // once here for its background and text.
        tintManager.setItemHolder(R.string.key_primary_tint_color_1, new ViewBinding(cbPrivacyPolicy) {
            @Override
            public void bind(Object param) {
                Drawable selector = cbPrivacyPolicy.getBackground();

                int color = RalsaviaUtilities.getColorOrDefault(param.toString(), Color.BLACK);
                selector.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                CompatUtils.setBackground(cbPrivacyPolicy, selector);
                cbPrivacyPolicy.setTextColor(color);
            }
        });
    }
}
