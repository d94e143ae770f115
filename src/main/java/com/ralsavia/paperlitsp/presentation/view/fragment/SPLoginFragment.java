/*
 * Shows an email-and-password login form plus a social sign-in button, hands each attempt to the
 * presenter supplied by the host activity, and reports outcomes to the rest of the app through
 * local broadcasts. The host activity must implement LoginPresenterHost: onAttach stores it,
 * onActivityCreated attaches this view to its presenter, and onStart registers the result receiver
 * and then asks the presenter to start a login. Activity results arrive as local broadcasts
 * between onStart and onStop and go to the presenter, which answers through the LoginView
 * callbacks. The whole view starts hidden and is made visible in onLoginFailed, which also resets
 * the form for manual entry. The last non-empty email is kept in the activity's private
 * preferences and pre-filled when the view is next created.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.util.RalsaviaUtils;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.presentation.presenters.GooglePlusLoginPresenter;
import com.ralsavia.paperlitsp.presentation.view.LoginView;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.logging.Logger;

/**
 * Displays login UI to social login.
 */
public class SPLoginFragment extends BaseFragment implements LoginView {

    /**
     * Set by ButterKnife in onCreateView and set back to null by the unbinder in onDestroyView, so
     * these fields hold views only between those two calls.
     */
    @BindView(R.id.login_layout_edittext_email) EditText emailEditText;
    @BindView(R.id.login_layout_edittext_psw) EditText pswEditText;
    @BindView(R.id.ralsavia_sign_in_button) Button ppSignInButton;

    /**
     * Cast from the activity in onAttach; every presenter call goes through it, so it must be set
     * before onActivityCreated, onStart and the click handlers run.
     */
    private SPLoginFragment.LoginPresenterHost presenterHost;
    private Unbinder unbinder;

    /**
     * Carries forwarded activity results; registered in onStart and unregistered in onStop, so
     * results broadcast while the fragment is stopped are not received.
     */
    private BroadcastReceiver loginResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoginResult(intent);
        }
    };

    /**
     * Shared by both text fields so that the sign-in button is enabled only while both are
     * non-empty; it reads both fields on every change instead of using the changed text s.
     */
    private TextWatcher credentialsWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String emailValue = emailEditText.getText().toString();
            String pswValue = pswEditText.getText().toString();
            // For example, email "a@b" with an empty password gives false and disables the button;
            // it turns true only once both fields hold at least one character.
            boolean shouldEnableButton = !TextUtils.isEmpty(emailValue) && !TextUtils.isEmpty(pswValue);
            ppSignInButton.setEnabled(shouldEnableButton);
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    /**
     * Required presenter host activity interface. Should be implemented by all parent activities of
     * this fragment.
     */
    public interface LoginPresenterHost {
        /**
         * @return The presenter attached to this fragment.
         */
        GooglePlusLoginPresenter getPresenter();
    }

    /**
     * Sets the required parameters to this fragment and create an instance.
     *
     * @return The created {@link SPLoginFragment} instance.
     */
    public static SPLoginFragment newInstance() {
        // The arguments bundle is attached empty; nothing is passed in.
        SPLoginFragment fragment = new SPLoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sp_login, container, false);
        // This switches on ButterKnife's debug logging for every binding, not only for this
        // fragment.
        ButterKnife.setDebug(true);
        // The unbinder is kept for onDestroyView; the bound fields are null before this call.
        unbinder = ButterKnife.bind(this, view);

        // post init
        emailEditText.addTextChangedListener(credentialsWatcher);
        // The watcher is added before the saved email is restored, so setText fires it and
        // recomputes the button; the password is still empty at this point, so the button starts
        // disabled.
        emailEditText.setText(loadSavedEmail());

        pswEditText.addTextChangedListener(credentialsWatcher);
        // Pressing Done or Enter on the password field submits exactly as the sign-in button does.
        pswEditText.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(actionId, event));

        // The social login container is hidden but keeps its layout space, while the whole
        // fragment view is removed from layout until onLoginFailed shows it.
        view.findViewById(R.id.social_login).setVisibility(View.INVISIBLE);
        view.setVisibility(View.GONE);

        return view;
    }

    /**
     * Returns true only when the action is consumed. Done is matched by action id and Enter by key
     * code; event is checked for null first because it can be null for soft keyboard actions. Any
     * other action returns false and is left to the system.
     */
    private boolean handleEditorAction(int actionId, KeyEvent event) {
        boolean handled = false;

        if (actionId == EditorInfo.IME_ACTION_DONE ||
                event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            onRalsaviaLoginButtonPressed();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attachment waits until here, after onAttach has stored presenterHost and the activity is
        // created.
        attachPresenter();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is in place before startLogin is called, so a result broadcast produced by
        // that login can be received.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(loginResultReceiver, new IntentFilter("SPSignInActivity.activityResult"));
        presenterHost.getPresenter().startLogin();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement LoginPresenterHost fails at attach time with this
        // message.
        try {
            presenterHost = (SPLoginFragment.LoginPresenterHost) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement LoginPresenter.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter gets the application context returned by the overridden getContext on each
        // resume.
        presenterHost.getPresenter().onAttach(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        presenterHost.getPresenter().onCreate();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so the receiver is registered only while the
        // fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginResultReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields and removes the click listeners set at bind time.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Attaches the presenter to this view for sign in logic
     */
    private void attachPresenter() {
        // Injection happens here, once the activity exists, just before this view is handed to the
        // presenter.
        Injector.inject(this);
        presenterHost.getPresenter().attachView(this);
    }

    @Override
    public void onLoginStarted() {

    }

    /**
     * Forwards an activity result received by broadcast to the presenter.
     *
     * @param intent The result {@link Intent} to be evaluated.
     */
    private void onLoginResult(Intent intent) {
        // Both codes default to 0 when the extra is missing; the whole intent is passed on as the
        // result data.
        int requestCode = intent.getIntExtra("SPSignInActivity.requestCode", 0);
        int resultCode = intent.getIntExtra("SPSignInActivity.resultCode", 0);

        presenterHost.getPresenter().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onProgressUpdate(int currentSize, int totalSize) {
        // Empty
    }

    @Override
    public void onLoginCompleted() {
        // Empty
    }

    @Override
    public void onLoginFailed(String errorMessage) {
        // getView is null once the view is destroyed, so visibility changes only when a view
        // exists.
        View root = getView();
        if (root != null) {
            root.setVisibility(View.VISIBLE);
        }
        // Clearing the password fires the watcher and disables the sign-in button until a new
        // password is typed; the email is kept.
        pswEditText.setText("");
        // Lets listeners of the login flow know this attempt failed.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("SPSignInActivity.loginFail"));
        // A null message shows no toast, but the form is still reset and the keyboard still
        // requested.
        if (errorMessage != null) {
            showToast(errorMessage);
        }
        showKeyboard();
    }

    private void showKeyboard() {
        // The manager is null when the activity is gone or finishing; then no keyboard is
        // requested.
        InputMethodManager imm = getInputMethodManager();
        if (imm != null) {
            imm.showSoftInput(pswEditText, 0);
        }
    }

    @Override
    public void onLoginSucceeded(String userKey) {
        // Receivers must match this action string exactly, including its letter case.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("SPSigninActivity.loginSuccess"));
        RalsaviaUtilities.hideKeyboard(getContext(), (ViewGroup) getView());
    }

    @Override
    public Context getContext() {
        // Returns the application context, so the presenter, toasts and string lookups here all
        // get a context that outlives the activity; it requires an attached activity, since
        // getActivity is called directly.
        return getActivity().getApplicationContext();
    }

    @OnClick(R.id.plus_sign_in_button)
    public void onGooglePlusLoginButtonPressed() {
        Logger.debug("G+ login: login started intent sent");
        // The loginStarted broadcast goes out before the presenter binds the social service to the
        // activity.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("SPSignInActivity.loginStarted"));
        presenterHost.getPresenter().bindSocialService(getActivity());
    }

    @OnClick(R.id.ralsavia_sign_in_button)
    public void onRalsaviaLoginButtonPressed() {
        // Without a network connection only a toast is shown: no broadcast is sent and the form is
        // not reset.
        if (RalsaviaUtilities.isNetworkConnected(getContext())) {
            String companyName = RalsaviaUtils.getCompanyName(getContext().getApplicationContext());
            String password = pswEditText.getText().toString();
            String email = emailEditText.getText().toString();
            // All three values must be non-empty; for example, an empty company name fails even
            // with email and password typed, and goes through onLoginFailed, which clears the
            // password and shows the fill-in message.
            if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(email)
                    && !TextUtils.isEmpty(companyName)) {
                Logger.debug("Examplepress login: login started intent sent");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("SPSignInActivity.loginStarted"));
                presenterHost.getPresenter().loginWithCredentials(email, password, companyName);
                // The keyboard is hidden after the request is handed to the presenter.
                hideKeyboard();
            } else {
                onLoginFailed(getContext().getString(R.string.sp_err_fill_account_data));
            }
        } else {
            showToast(getContext().getString(R.string.sp_err_login_no_conn));
        }
        // Runs after every branch, including the no-network one, but saveEmail skips an empty
        // field.
        saveEmail();
    }

    /**
     * Returns null when there is no activity or it is finishing, so every caller checks the
     * result.
     */
    private InputMethodManager getInputMethodManager() {
        InputMethodManager imm = null;
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return imm;
    }

    /**
     * Hides the keyboard through the window token of this fragment's root view; each step is
     * skipped when the value it needs is null.
     */
    private void hideKeyboard() {
        InputMethodManager imm = getInputMethodManager();
        if (imm != null) {
            View container = getView();
            if (container != null) {
                View rootView = container.getRootView();
                if (rootView != null) {
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * An empty email is never written, so clearing the field keeps the last saved value.
     */
    private void saveEmail() {
        String mEmail = emailEditText.getText().toString();
        if (!TextUtils.isEmpty(mEmail)) {
            // getPreferences is scoped to the activity, so the saved email is shared only within
            // the same activity class.
            getActivity().getPreferences(Context.MODE_PRIVATE)
                    .edit()
                    .putString("SPLoginFragment.preferences_email", mEmail)
                    .apply();
        }
    }

    private String loadSavedEmail() {
        // Returns an empty string when no email has been saved yet.
        return getActivity().getPreferences(Context.MODE_PRIVATE)
                .getString("SPLoginFragment.preferences_email", "");
    }
}
