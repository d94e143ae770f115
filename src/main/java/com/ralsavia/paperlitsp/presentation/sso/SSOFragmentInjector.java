/*
 * Static helpers that each assign one dependency straight into a package-visible field of
 * SSOFragment. No setter runs, so the caller decides when injection happens and must do it before
 * the fragment reads those fields.
 */
package com.ralsavia.paperlitsp.presentation.sso;

import com.ralsavia.paperlitsp.presentation.presenters.SsoLoginPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.SsoPresenter;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.reader.tracking.EventTracker;

public final class SSOFragmentInjector {
    public static void injectViewPresenter(SSOFragment target, ListLayoutProvider s) {
        target.viewRouter = s;
    }

    public static void injectSessionState(SSOFragment target, SsoPresenter s) {
        target.ssoPresenter = s;
    }

    public static void injectSsoPresenter(SSOFragment target, SsoLoginPresenter s) {
        target.authPresenter = s;
    }

    public static void injectNavigator(SSOFragment target, EventTracker s) {
        target.analyticsTracker = s;
    }
}
