/*
 * Five static setters let code in this package assign the package-visible dependencies of
 * NewstandTabbedContainerFragment. Each does one plain assignment with no null check, so the last
 * call for a field wins.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.presentation.presenters.PublicationListPresenter;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;

/**
 * Static setters for the dependencies of NewstandTabbedContainerFragment; each setter is named
 * after the field it sets.
 */
public final class NewstandTabbedContainerFragmentInjector {

    public static void setLocalBroadcastManager(NewstandTabbedContainerFragment objectImplementor,
            LocalBroadcastManager objectImpl) {
        objectImplementor.localBroadcastManager = objectImpl;
    }

    public static void setLayoutHelper(NewstandTabbedContainerFragment objectImplementor,
            ListLayoutProvider objectImpl) {
        objectImplementor.layoutHelper = objectImpl;
    }

    public static void setPresenter(NewstandTabbedContainerFragment objectImplementor,
            PublicationListPresenter objectImpl) {
        objectImplementor.presenter = objectImpl;
    }

    /**
     * A ConfigItemsView is kept as themeManager here, while other fragments in this package keep
     * that type under other field names.
     */
    public static void setThemeManager(NewstandTabbedContainerFragment objectImplementor,
            ConfigItemsView objectImpl) {
        objectImplementor.themeManager = objectImpl;
    }

    public static void setAppConfiguration(NewstandTabbedContainerFragment objectImplementor,
            AppConfiguration objectImpl) {
        objectImplementor.appConfiguration = objectImpl;
    }
}
