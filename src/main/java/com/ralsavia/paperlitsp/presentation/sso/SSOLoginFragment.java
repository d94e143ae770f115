/*
 * Builds the login screen from app configuration. For each configured type it adds the Google
 * sign-in button, an embedded web login, or a native form whose fields, texts, links and sign-in
 * button come from that type's LoginConfiguration. Native sign-in reads each EditText in the form
 * into a JSON object keyed by the field name stored in its tag, then sends it with the type to the
 * presenter, or shows a snackbar when a field is empty. The Google button appears at once when the
 * accounts permission is held or not needed at runtime, and otherwise after the permission request
 * is granted. onDestroyView tears down any web view created here.
 */
package com.ralsavia.paperlitsp.presentation.sso;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.SignInButton;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.LoginConfiguration;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.presentation.presenters.SsoLoginPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.SsoPresenter;
import com.ralsavia.paperlitsp.presentation.view.fragment.CustomWebLoginWebViewClient;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPButton;
import com.ralsavia.reader.view.PPTextView;
import com.ralsavia.reader.view.PPWebView;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for showing the login screen. It uses the Configuration for populate the forms and the SSOPresenter for make the login with the server.
 *
 */

public class SSOLoginFragment extends SSOBaseFragment {

    /**
     * Set only when a type ending in "/web" is added; onDestroyView destroys it and sets it to
     * null.
     */
    private PPWebView webView;
    @Inject
    AppConfiguration configuration;

    private CustomWebLoginWebViewClient webViewClient;

    @BindView(R.id.plus_sign_in_button)
    SignInButton googleButton;
    @BindView(R.id.sso_native_login_layout_content_root)
    ViewGroup nativeLayoutContent;
    @BindView(R.id.content_layout)
    ViewGroup rootLayoutContent;
    @BindView(R.id.social_login)
    LinearLayout socialLogin;



    public static SSOLoginFragment newInstance(SsoPresenter ssoPresenter, SsoLoginPresenter authPresenter) {
        SSOLoginFragment fragment = new SSOLoginFragment();
        fragment.attachPresenter(ssoPresenter, authPresenter);
        // The step itself is not retained; the container SSOFragment finds it again by tag or has
        // the factory create a new one.
        fragment.setRetainInstance(false);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Injector.inject(this);
        View view = inflater.inflate(R.layout.fragment_sso_login, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Providers are built here, after the activity exists, because addProvider uses
        // getActivity() for inflation and the permission check.
        populateProviders();
    }

    private void populateProviders() {
        // Clearing the native container first keeps a repeated call from stacking duplicate
        // provider blocks.
        clearContent();
        List<String> loginTypes = configuration.getBillingSkus();
        ViewGroup lastContainer = null;
        // lastContainer holds the block of the most recent native provider. Google types and types
        // without a LoginConfiguration return the previous value unchanged.
        for (int i = 0; i < loginTypes.size(); i++) {
            lastContainer = addProvider(loginTypes.get(i), lastContainer);
        }

        // The divider under the last native block is hidden only when the social area is not
        // shown. For example, with types [native, google] and the permission held, the Google
        // button is visible, so the divider stays and separates the two.
        if (lastContainer != null && socialLogin.getVisibility() != View.VISIBLE) {
            lastContainer.findViewById(R.id.login_divider).setVisibility(View.GONE);
        }
    }

    private ViewGroup addProvider(String type, ViewGroup lastContainer) {

        if (type.equalsIgnoreCase("oauth2/google")) {
            // Below API 23 no runtime check is needed. Otherwise request code 2012 is sent, and
            // onRequestPermissionsResult shows the button if the permission is granted.
            if (!RalsaviaUtilities.isApi23OrHigher() ||
                    android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                showGoogleButton();
            } else {
                requestPermissions(new String[]{android.Manifest.permission.GET_ACCOUNTS}, 2012);
            }
        } else {
            LoginConfiguration loginConfig = configuration.getLoginConfig(type);
            if (loginConfig != null) {
                lastContainer = addNativeProvider(loginConfig, type);
            }
        }
        return lastContainer;
    }

    private ViewGroup addNativeProvider(LoginConfiguration loginConfig, String type) {

        // Every non-Google type inflates a provider block. For a "/web" type the web login goes
        // into the root layout, and this block is still added and returned without being bound.
        ViewGroup providerViews = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.sso_login_layout_content, nativeLayoutContent, false);
        ViewGroup customLogin = (ViewGroup) providerViews.findViewById(R.id.custom_login);
        if (type.endsWith("/web")) {
            addCustomWebLogin(loginConfig, rootLayoutContent, type);
        } else {
            bindProviderViews(loginConfig, providerViews, customLogin);
        }
        nativeLayoutContent.addView(providerViews);

        return providerViews;
    }

    /**
     * The title and description are always shown. The forgot-password and register links become
     * visible only when their URLs are non-empty, and the sign-in button is always made visible.
     */
    private void bindProviderViews(LoginConfiguration loginConfig, ViewGroup providerViews, ViewGroup customLogin) {
        //title
        PPTextView title = (PPTextView) providerViews.findViewById(R.id.title);
        title.setText(loginConfig.getTitle());
        title.setVisibility(View.VISIBLE);

        //description
        PPTextView description = (PPTextView) providerViews.findViewById(R.id.description);
        description.setText(loginConfig.getDescription());
        description.setVisibility(View.VISIBLE);

        addCustomFields(customLogin, loginConfig.getFields());

        bindForgotPassword(loginConfig, providerViews);
        bindRegister(loginConfig, providerViews);
        bindSignIn(loginConfig, providerViews, customLogin);
    }

    private void addCustomWebLogin(LoginConfiguration loginConfig, ViewGroup layoutContent, String type) {

        // Nothing is added when there is no inflater or no root view; the root view is needed to
        // find the loading layout handed to the web client.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View baseLayout = getView();
            if (baseLayout != null) {
                View customWebloginView = inflater.inflate(R.layout.sso_custom_weblogin, null);
                layoutContent.addView(customWebloginView);
                webView = (PPWebView) customWebloginView.findViewById(R.id.sso_custom_webview);
                // With the app cache and HTTP cache off, every load fetches the login page from
                // the network.
                webView.getSettings().setAppCacheEnabled(false);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                String loginUrl = loginConfig.getLoginUrl();
                // Parameters in the URL are replaced before the same URL is given to the client
                // and loaded.
                loginUrl = RalsaviaUtilities.replaceParameters(loginUrl);

                // Toolbar navigation buttons
                ImageView backButton = (ImageView) customWebloginView.findViewById(R.id.webview_back);
                ImageView forwardButton = (ImageView) customWebloginView.findViewById(R.id.webview_forward);

                // The lambdas read the webView field at click time and move through the web view's
                // own history.
                backButton.setOnClickListener((View v) -> webView.goBack());
                forwardButton.setOnClickListener((View v) -> webView.goForward());

                View progressLayout = baseLayout.findViewById(R.id.sso_login_loading_progress);

                webViewClient = new CustomWebLoginWebViewClient(getActivity(), webView, loginUrl, progressLayout, backButton, forwardButton, type);
                webView.setWebViewClient(webViewClient);
                webView.loadUrl(loginUrl);
            }
        }
    }

    private void bindForgotPassword(LoginConfiguration loginConfig, ViewGroup customLogin) {
        PPButton forgotPasswordButton = (PPButton) customLogin.findViewById(R.id.login_forgot_password_button);
        // OR-ing in the underline flag keeps the button's other paint flags.
        forgotPasswordButton.setPaintFlags(forgotPasswordButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        bindForgotPasswordText(loginConfig, forgotPasswordButton);

        final String urlForgotWord = loginConfig.getForgotPasswordUrl();
        // With an empty or null URL the visibility is not changed and no click listener is set, so
        // the layout's default applies.
        if (!TextUtils.isEmpty(urlForgotWord)) {
            forgotPasswordButton.setVisibility(View.VISIBLE);
            forgotPasswordButton.setOnClickListener((View v) -> presenter.openBrowserFromLink(getContext(), urlForgotWord));
        }
    }

    private void bindForgotPasswordText(LoginConfiguration loginConfig, PPButton button) {
        // Without configured text the button keeps the text from the layout.
        if (loginConfig.hasForgotPasswordText()) {
            button.setText(loginConfig.getForgotPasswordText());
        }
    }

    private void bindRegister(LoginConfiguration loginConfig, ViewGroup providerViews) {

        PPButton registerButton = (PPButton) providerViews.findViewById(R.id.login_register_button);
        registerButton.setPaintFlags(registerButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        bindRegisterText(loginConfig, registerButton);
        final String urlRegister = loginConfig.getRegisterUrl();
        if (!TextUtils.isEmpty(urlRegister)) {
            registerButton.setVisibility(View.VISIBLE);
            registerButton.setOnClickListener((View v) -> presenter.openBrowser(getContext(), urlRegister));
        }
    }

    private void bindRegisterText(LoginConfiguration loginConfig, PPButton button) {
        if (loginConfig.hasRegisterText()) {
            button.setText(loginConfig.getRegisterText());
        }
    }

    private void bindSignIn(LoginConfiguration loginConfig, ViewGroup providerViews, ViewGroup customLogin) {
        PPButton signinButton = (PPButton) providerViews.findViewById(R.id.login_sign_in_button);
        // The form is read at click time into a new JSON object, so each tap sends the current
        // input.
        signinButton.setOnClickListener((View v) -> {
            JSONObject formData = new JSONObject();
            if (collectFormData(formData, customLogin)) {
                presenter.loginWithSsoType(loginConfig.getType(), formData);
            } else {
                presenter.showSnackbar(v, "Please fill account data");
            }
        });
        signinButton.setVisibility(View.VISIBLE);
    }

    private void clearContent() {
        nativeLayoutContent.removeAllViews();
    }

    /**
     * Walks two levels: each child of customFields is one field row, and each EditText in a row
     * adds tag to text. It returns false at the first EditText with an empty name or value and
     * leaves earlier entries in formData; for example, fields email and password with the password
     * blank give {email: ...} and false. Children that are not EditText are skipped, and a
     * JSONException prints the trace and returns false.
     */
    private boolean collectFormData(JSONObject formData, ViewGroup customFields) {
        boolean filled = true;
        try {
            for (int j = 0; j < customFields.getChildCount(); j++) {
                // Each child must be a ViewGroup, which holds for the rows that addCustomFields
                // adds.
                ViewGroup fieldContainer = (ViewGroup) customFields.getChildAt(j);
                for (int i = 0; i < fieldContainer.getChildCount(); i++) {
                    View field = fieldContainer.getChildAt(i);
                    if (field instanceof EditText) {
                        String name = (String) field.getTag();
                        String value = ((EditText) field).getText().toString();
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                            formData.put(name, value);
                        } else {
                            return false;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            filled = false;
        }
        return filled;
    }

    /**
     * Each field gets its own inflated row. The EditText tag holds the field name that
     * collectFormData later uses as the JSON key, so the tag must stay the plain name string.
     */
    private void addCustomFields(ViewGroup customLogin, List<LoginConfiguration.LoginField> fields) {
        for (int i = 0; i < fields.size(); i++) {
            LoginConfiguration.LoginField loginField = fields.get(i);
            ViewGroup view = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.sso_login_view_custom, customLogin, false);

            PPTextView title = (PPTextView) view.findViewById(R.id.title);

            title.setText(loginField.getLabel());

            AppCompatEditText editText = (AppCompatEditText) view.findViewById(R.id.editext);
            editText.setTag(loginField.getName());
            editText.setTypeface(Typeface.MONOSPACE);
            int inputType = inputTypeFor(loginField);
            editText.setInputType(inputType);
            editText.setHint(loginField.getPlaceholder());
            editText.setHintTextColor(CompatUtils.getColor(getContext(), R.color.primary_tint_color_3));
            editText.setTextColor(CompatUtils.getColor(getContext(), R.color.primary_tint_color_1));
            customLogin.addView(view);
        }
    }

    /**
     * "text" and any unknown type give plain text input. For example, "password" gives the text
     * class with the password variation, which masks the input.
     */
    private int inputTypeFor(LoginConfiguration.LoginField loginField) {
        int inputType;
        switch (loginField.getFieldType()) {
            case "email":
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case "password":
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case "number":
                inputType = InputType.TYPE_CLASS_NUMBER;
                break;
            case "text":
            default:
                inputType = InputType.TYPE_CLASS_TEXT;
                break;
        }
        return inputType;
    }

    private void showGoogleButton() {
        // Called from addProvider when the permission is available, or later from
        // onRequestPermissionsResult after a grant.
        socialLogin.setVisibility(View.VISIBLE);
        googleButton.setSize(SignInButton.SIZE_WIDE);
    }

    @OnClick(R.id.plus_sign_in_button)
    public void onGooglePlusLoginButtonPressed() {
        presenter.dispose();
    }

    // MARK: Permission Checker impl.


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2012:

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showGoogleButton();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Blanks, pauses and destroys the web view after super, then drops both references; a
        // second call does nothing because both are already null.
        super.onDestroyView();
        if(webView != null) {
            webView.clearHistory();
            // sets the content of the WebView to a blank page
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
            webView.setWebViewClient(null);

            webView = null;
        }
        if(webViewClient != null)
            webViewClient = null;

    }
}
