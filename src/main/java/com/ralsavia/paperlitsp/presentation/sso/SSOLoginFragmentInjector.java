/*
 * Writes the app configuration directly into the configuration field of an SSOLoginFragment.
 */
package com.ralsavia.paperlitsp.presentation.sso;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;

public final class SSOLoginFragmentInjector {

    public static void injectConfiguration(SSOLoginFragment target, AppConfiguration appConfiguration) {
        target.configuration = appConfiguration;
    }

}
