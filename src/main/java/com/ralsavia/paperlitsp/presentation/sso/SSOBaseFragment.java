/*
 * Base for the sign-in screens: it registers itself with the host activity as an activity-result
 * listener and hands each result to the login presenter. Subclasses store both presenters through
 * attachPresenter. onAttach takes the host activity, onActivityCreated registers and then calls
 * startPresenter, and onDestroy unregisters again.
 */
package com.ralsavia.paperlitsp.presentation.sso;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitsp.presentation.presenters.SsoLoginPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.SsoPresenter;
import com.ralsavia.reader.ActivityResultListener;
import com.ralsavia.reader.ActivityResultSource;

/**
 * Base fragment, used to capture Activity onActivityResult and forward to the Sign In Presenter
 */

public abstract class SSOBaseFragment extends Fragment implements ActivityResultListener {
    /**
     * Set only by attachPresenter. onActivityResult uses it without a null check, so it must be
     * attached before any result can arrive.
     */
    protected SsoLoginPresenter presenter;
    protected SsoPresenter sessionState;

    private ActivityResultSource activityListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement ActivityResultSource. A failed cast is rethrown
            // with a message, so a wrongly configured host shows up as soon as the fragment
            // attaches.
            activityListener = (ActivityResultSource) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement ForwardActivityResult.");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityListener.addActivityResultListener(this);

        // Runs after the fragment's views exist, which SSOProfileFragment relies on when its
        // override fills in the profile labels.
        startPresenter();
    }

    protected void startPresenter() {
        // With no login presenter attached, this step does nothing.
        if (presenter != null) {
            presenter.startGoogleSignIn(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        if (activityListener != null) {
            activityListener.removeActivityResultListener(this);
        }
        // Dropping the reference keeps the destroyed fragment from holding on to the activity.
        activityListener = null;
        super.onDestroy();
    }

    protected void attachPresenter(SsoPresenter sessionState, SsoLoginPresenter presenter) {
        this.sessionState = sessionState;
        this.presenter = presenter;
    }

    @Override
    public Context getContext() {
        FragmentActivity activity = getActivity();
        // Returns the application context rather than the activity, or null once the fragment has
        // no activity. Toasts, inflaters and AppAccountList in subclasses receive this value.
        return (activity == null) ? null : activity.getApplicationContext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenter.onActivityResult(requestCode, resultCode, data);
    }

}
