/*
 * Builds an AppNavigator for the dependency graph in two stages: construction with the fragment
 * host, configuration, session and application, then field injection through
 * AppNavigatorMembersInjector. The tracker reaches the navigator only through that injection, so a
 * navigator must come out of createNavigator before it can track anything. create() is a static
 * shortcut for the constructor.
 */
package com.ralsavia.paperlitsp.di.navigation;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.SPApplication;
import com.ralsavia.paperlitsp.util.NativeHomeView;
import com.ralsavia.reader.tracking.EventTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppNavigatorFactory implements Factory<AppNavigator> {
    private final Provider<NativeHomeView> fragmentHostProvider;

    private final Provider<AppConfiguration> configurationProvider;

    private final Provider<RalsaviaService> sessionProvider;

    private final Provider<SPApplication> appProvider;

    private final Provider<EventTracker> trackerProvider;

    public AppNavigatorFactory(Provider<NativeHomeView> fragmentHostProvider,
                               Provider<AppConfiguration> configurationProvider,
                               Provider<RalsaviaService> sessionProvider,
                               Provider<SPApplication> appProvider,
                               Provider<EventTracker> trackerProvider) {
        this.fragmentHostProvider = fragmentHostProvider;
        this.configurationProvider = configurationProvider;
        this.sessionProvider = sessionProvider;
        this.appProvider = appProvider;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public AppNavigator get() {
        return createNavigator();
    }

    public AppNavigator createNavigator() {
        // Each provider is asked separately here and again below, so sessionProvider and
        // appProvider are each called twice, and the fields keep the values from the second calls.
        AppNavigator navigator = new AppNavigator(fragmentHostProvider.get(),
                configurationProvider.get(), sessionProvider.get(), appProvider.get());

        // This is the only place tracker gets set; without it, every tracking call in AppNavigator
        // would throw a NullPointerException.
        AppNavigatorMembersInjector.injectTracker(navigator, trackerProvider.get());
        AppNavigatorMembersInjector.injectSession(navigator, sessionProvider.get());
        AppNavigatorMembersInjector.injectApp(navigator, appProvider.get());
        return navigator;
    }

    public static AppNavigatorFactory create(Provider<NativeHomeView> fragmentHostProvider,
                                             Provider<AppConfiguration> configurationProvider,
                                             Provider<RalsaviaService> sessionProvider,
                                             Provider<SPApplication> appProvider,
                                             Provider<EventTracker> trackerProvider) {
        return new AppNavigatorFactory(fragmentHostProvider, configurationProvider, sessionProvider, appProvider, trackerProvider);
    }
}
