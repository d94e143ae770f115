/*
 * Declares the activity and context a sign-in needs, along with the calls that switch loading and
 * waiting states, show messages and report page progress.
 */
package com.ralsavia.paperlitsp.presentation.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

/**
 * What SsoLoginPresenter drives while a sign-in runs: the loading state, a waiting state with its
 * progress, and messages. SSOFragment and the SSO commands implement it.
 */
public interface SsoLoginView {

    FragmentActivity getActivity();

    Context getContext();

    void showLoading();

    void hideLoading();

    void showMessage(String message);

    /** Shows the waiting state. */
    void showProgress();

    /** Hides the waiting state. */
    void hideProgress();

    /**
     * Reports progress as a current position against a total.
     */
    void onPageChanged(int current, int total);
}
