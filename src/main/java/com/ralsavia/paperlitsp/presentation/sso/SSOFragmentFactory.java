/*
 * Picks the SSO screen from the session state: SSOProfileFragment when isLoggedIn is true,
 * otherwise SSOLoginFragment. fragmentTag makes the same test and returns the matching tag, so a
 * caller can look up or replace the fragment it added.
 */
package com.ralsavia.paperlitsp.presentation.sso;

import com.ralsavia.paperlitsp.presentation.presenters.SsoLoginPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.SsoPresenter;

public class SSOFragmentFactory {

    public static SSOBaseFragment createFragment(SsoPresenter ssoPresenter, SsoLoginPresenter authPresenter) {
        return (ssoPresenter.isLoggedIn()) ? SSOProfileFragment.newInstance(ssoPresenter, authPresenter)
                : SSOLoginFragment.newInstance(ssoPresenter, authPresenter);
    }

    public static String fragmentTag(SsoPresenter ssoPresenter) {
        return (ssoPresenter.isLoggedIn()) ? "ssoFragment.SSOProfileFragment"
                : "ssoFragment.SSOLoginFragment";
    }

}
