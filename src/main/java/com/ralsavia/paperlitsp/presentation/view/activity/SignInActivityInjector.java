/*
 * Static helper that assigns a GooglePlusLoginPresenter directly to the presenter field of an
 * SPSignInActivity, replacing any earlier value.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

import com.ralsavia.paperlitsp.presentation.presenters.GooglePlusLoginPresenter;

public final class SignInActivityInjector {

    public static void injectSignInPresenter(SPSignInActivity target, GooglePlusLoginPresenter signInPresenter) {
        target.presenter = signInPresenter;
    }
}
