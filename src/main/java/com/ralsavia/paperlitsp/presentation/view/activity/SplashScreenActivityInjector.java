/*
 * Static helpers that write a configuration manager, the application state, an app configuration
 * and a content presenter directly into fields of an SPSplashScreenActivity. Each call replaces
 * the field's previous value, and the helpers have no fixed order between them.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigurationManager;
import com.ralsavia.paperlitsp.presentation.presenters.ContentPresenter;
import com.ralsavia.reader.ApplicationState;

public final class SplashScreenActivityInjector {

    public static void injectConfigurationManager(SPSplashScreenActivity target, ConfigurationManager configurationManager) {
        target.configurationManager = configurationManager;
    }

    /**
     * The ApplicationState is stored in the field named appSettings.
     */
    public static void injectAppSettings(SPSplashScreenActivity target, ApplicationState appState) {
        target.appSettings = appState;
    }

    public static  void injectConfigurationReader(SPSplashScreenActivity target, AppConfiguration reader){
        target.configurationReader = reader;
    }

    /**
     * The ContentPresenter is stored in the launchPolicy field, so the splash screen sees it
     * through that field's type.
     */
    public static void injectLaunchPolicy(SPSplashScreenActivity target, ContentPresenter splashPresenter) {
        target.launchPolicy = splashPresenter;
    }


}
