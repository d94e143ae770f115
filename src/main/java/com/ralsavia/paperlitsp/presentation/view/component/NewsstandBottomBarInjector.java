/*
 * Static setters that each store one value into a package-private field of a NewsstandBottomBar.
 * They make no checks, so a null value is stored as it is and a null target throws. Each call
 * replaces only its own field, so the calls can come in any order.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.catalog.PublicationRepository;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

/**
 * Sets the package-private fields of NewsstandBottomBar from the component.
 */
public final class NewsstandBottomBarInjector {

    public static void setToolbarConfig(NewsstandBottomBar target, AppConfiguration toolbarConfig) {
        // Nothing here refreshes the bar; the value is only stored.
        target.toolbarConfig = toolbarConfig;
    }

    public static void setBottomBarListener(NewsstandBottomBar target, ReaderCallbacks bottomBarListener) {
        target.bottomBarListener = bottomBarListener;
    }

    public static void setNavigator(NewsstandBottomBar target, PublicationRepository navigator) {
        target.navigator = navigator;
    }

    public static void setHomePresenter(NewsstandBottomBar target, ListLayoutProvider homePresenter) {
        target.homePresenter = homePresenter;
    }
}
