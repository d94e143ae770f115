/*
 * Shared base for SSO login commands that acts as the login view for an SsoLoginPresenter. The
 * constructor injects the dependencies and attaches itself to the presenter, so subclasses can
 * call the presenter as soon as construction ends. Progress is shown and hidden through a
 * WaitingDialog that showProgress adds under the tag "waitingDialog" and hideProgress looks up by
 * that tag. The loading, page and message callbacks are left empty.
 */
package com.ralsavia.paperlitsp.command;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.presentation.presenters.SsoLoginPresenter;
import com.ralsavia.paperlitsp.presentation.view.SsoLoginView;

/**
 * This command handle user interactions for logging with SSO sign.
 */
public abstract class SsoCommandBase extends ActionCommand implements SsoLoginView {

    public SsoLoginPresenter ssoLoginPresenter;

    public AppConfiguration configuration;

    public RalsaviaService api;

    public SsoCommandBase(FragmentActivity activity, String action) {
        super(activity, action);
        // attachView is called on ssoLoginPresenter, so injection must have set that field by this
        // point or construction throws NullPointerException.
        Injector.inject(this);
        // Attaching in the constructor lets the presenter call the SsoLoginView methods right away.
        ssoLoginPresenter.attachView(this);
    }

    public final SsoLoginPresenter getSsoLoginPresenter() {
        return ssoLoginPresenter;
    }

    public final AppConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public void hideProgress() {
        if (activity != null) {
            // Finds the dialog through the tag used in showProgress. A null result means no dialog
            // was shown or it is already gone.
            WaitingDialog dialog =
                    (WaitingDialog) activity.getSupportFragmentManager().findFragmentByTag(
                            "waitingDialog");
            // A detached dialog is left alone rather than dismissed.
            if (dialog != null && !dialog.isDetached()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Returns the same activity as getContext, and may be null.
     */
    @Override
    public FragmentActivity getActivity() {
        return activity;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onPageChanged(int currentItem, int total) {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void showProgress() {
        if (activity != null) {
            // Each call adds a new dialog. If two are shown, hideProgress dismisses only the one
            // returned by the tag lookup.
            WaitingDialog dialog = new WaitingDialog();
            dialog.show(activity.getSupportFragmentManager(), "waitingDialog");
        }
    }

    @Override
    public Context getContext() {
        return activity;
    }
}
