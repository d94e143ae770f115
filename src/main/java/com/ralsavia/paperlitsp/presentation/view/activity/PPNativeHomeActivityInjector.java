/*
 * Lets setup code hand PPNativeHomeActivity its fourteen collaborators (presenters, a router, a
 * repository, loaders, views, callbacks and observers) as plain field assignments, because Android
 * creates activities itself and constructor arguments are not available. The class sits in the
 * activity's package because the fields it writes carry no access modifier. Each setter writes one
 * field and reads nothing, so the setters can run in any order, and calling one twice keeps only
 * the last value.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.configuration.ConfigurationManager;
import com.ralsavia.paperlitsp.app.DeepLinkHandler;
import com.ralsavia.paperlitsp.catalog.PublicationRepository;
import com.ralsavia.paperlitsp.dispatch.ConnectivityObserver;
import com.ralsavia.paperlitsp.dispatch.Registrable;
import com.ralsavia.paperlitsp.presentation.presenters.PublicationListPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.StartupPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.StartupRouter;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.util.NativeHomeView;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.model.PageController;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;

/**
 * Writes each dependency directly into PPNativeHomeActivity's package-private fields; none are
 * checked for null.
 */
public final class PPNativeHomeActivityInjector {

    /**
     * Only the reference is assigned, so the activity uses the very instance passed in and sees
     * any later changes made to it elsewhere.
     */
    public static void setDeepLinkHandler(PPNativeHomeActivity activity, DeepLinkHandler analyticsHelper) {
        activity.deepLinkHandler = analyticsHelper;
    }

    public static void setBitmapLoader(PPNativeHomeActivity activity, BitmapDrawableLoader cache) {
        activity.bitmapLoader = cache;
    }

    public static void setLayoutProvider(PPNativeHomeActivity activity, ListLayoutProvider viewController) {
        activity.layoutProvider = viewController;
    }

    public static void setReaderCallbacks(PPNativeHomeActivity activity, ReaderCallbacks readerCallbacks) {
        activity.readerCallbacks = readerCallbacks;
    }

    public static void setPublicationRepository(PPNativeHomeActivity activity, PublicationRepository storage) {
        activity.publicationRepository = storage;
    }

    public static void setPageController(PPNativeHomeActivity activity, PageController modelProvider) {
        activity.pageController = modelProvider;
    }

    public static void setHomeView(PPNativeHomeActivity activity, NativeHomeView eventBus) {
        activity.homeView = eventBus;
    }

    /**
     * Storing the ConfigurationManager here only assigns it; nothing in this setter reads or
     * starts the configuration.
     */
    public static void setConfigurationManager(PPNativeHomeActivity activity, ConfigurationManager configurationManager) {
        activity.configurationManager = configurationManager;
    }

    public static void setConfigItemsView(PPNativeHomeActivity activity, ConfigItemsView provider) {
        activity.configItemsView = provider;
    }

    public static void setRegistrable(PPNativeHomeActivity activity, Registrable settings) {
        activity.registrable = settings;
    }

    /**
     * The StartupRouter and StartupPresenter are set by separate calls; nothing here checks that
     * both were provided or connects them.
     */
    public static void setStartupRouter(PPNativeHomeActivity activity, StartupRouter presenterFactory) {
        activity.startupRouter = presenterFactory;
    }

    public static void setStartupPresenter(PPNativeHomeActivity activity, StartupPresenter adapter) {
        activity.startupPresenter = adapter;
    }

    public static void setConnectivityObserver(PPNativeHomeActivity activity, ConnectivityObserver connectivityObserver) {
        activity.connectivityObserver = connectivityObserver;
    }

    /**
     * The PublicationListPresenter is stored in the field named issueListPresenter, matching this
     * setter's name.
     */
    public static void setIssueListPresenter(PPNativeHomeActivity activity, PublicationListPresenter router) {
        activity.issueListPresenter = router;
    }
}
