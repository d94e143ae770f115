package com.ralsavia.paperlitsp.presentation.presenters;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.tracking.EventTracker;

/**
 * Makes a PaywallPresenter and fills its package-visible dependencies through the injector.
 */
public final class PaywallPresenterFactory implements b.a.b_2<PaywallPresenter> {

    private final javax.a.a_2<AppConfiguration> configurationProvider;

    private final javax.a.a_2<ConfigItemsView> settingsProvider;

    private final javax.a.a_2<EventTracker> analyticsProvider;

    private final javax.a.a_2<ReaderCallbacks> navigatorProvider;

    private final javax.a.a_2<SsoPresenter> purchaseStateCheckerProvider;

    private final javax.a.a_2<SsoLoginPresenter> urlNavigatorProvider;

    private final javax.a.a_2<BillingPresenter> paywallViewStackProvider;

    @Override
    public Object b() {
        // Each call returns a new presenter; nothing is cached.
        return create();
    }

    public PaywallPresenterFactory(javax.a.a_2<AppConfiguration> configurationProvider,
            javax.a.a_2<ConfigItemsView> settingsProvider,
            javax.a.a_2<EventTracker> analyticsProvider, javax.a.a_2<ReaderCallbacks> navigatorProvider,
            javax.a.a_2<SsoPresenter> purchaseStateCheckerProvider,
            javax.a.a_2<SsoLoginPresenter> urlNavigatorProvider,
            javax.a.a_2<BillingPresenter> paywallViewStackProvider) {
        this.configurationProvider = configurationProvider;
        this.settingsProvider = settingsProvider;
        this.analyticsProvider = analyticsProvider;
        this.navigatorProvider = navigatorProvider;
        this.purchaseStateCheckerProvider = purchaseStateCheckerProvider;
        this.urlNavigatorProvider = urlNavigatorProvider;
        this.paywallViewStackProvider = paywallViewStackProvider;
    }

    public PaywallPresenter create() {
        // The argument order must match the PaywallPresenter constructor: configuration, settings,
        // analytics, navigator.
        PaywallPresenter paywallPresenter = new PaywallPresenter(configurationProvider.b(), settingsProvider.b(), analyticsProvider.b(), navigatorProvider.b());
        // These fields are set after construction, so the constructor must not use them.
        PaywallPresenterInjector.setPurchaseStateChecker(paywallPresenter, purchaseStateCheckerProvider.b());
        PaywallPresenterInjector.setUrlNavigator(paywallPresenter, urlNavigatorProvider.b());
        PaywallPresenterInjector.setPaywallViewStack(paywallPresenter, paywallViewStackProvider.b());
        return paywallPresenter;
    }

    /**
     * Static factory taking the same providers as the constructor. This create overload takes
     * providers, while the no-argument one builds a presenter.
     */
    public static PaywallPresenterFactory create(javax.a.a_2<AppConfiguration> configurationProvider,
            javax.a.a_2<ConfigItemsView> settingsProvider,
            javax.a.a_2<EventTracker> analyticsProvider, javax.a.a_2<ReaderCallbacks> navigatorProvider,
            javax.a.a_2<SsoPresenter> purchaseStateCheckerProvider,
            javax.a.a_2<SsoLoginPresenter> urlNavigatorProvider,
            javax.a.a_2<BillingPresenter> paywallViewStackProvider) {
        return new PaywallPresenterFactory(configurationProvider, settingsProvider, analyticsProvider, navigatorProvider, purchaseStateCheckerProvider, urlNavigatorProvider, paywallViewStackProvider);
    }
}
