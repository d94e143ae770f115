/*
 * Static helpers that assign a menu presenter, a drawer presenter and an app configuration
 * directly to the package-private fields of a ResideMenuActivity. Each call overwrites whatever
 * value the field held before.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.presentation.presenters.ResideMenuPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.SsoPresenter;

public final class ActivityPresenterInjector {


    /**
     * Sets the field that onCreate uses right after injection, so it must run before
     * presenter.attach is reached.
     */
    public static void injectPresenter(ResideMenuActivity target, ResideMenuPresenter presenter) {
        target.presenter = presenter;

    }

    public static void injectDrawerPresenter(ResideMenuActivity target, SsoPresenter drawerPresenter) {
        target.drawerPresenter = drawerPresenter;
    }

    public static void injectAppConfiguration(ResideMenuActivity target, AppConfiguration configuration) {
        target.appConfiguration = configuration;
    }


}
