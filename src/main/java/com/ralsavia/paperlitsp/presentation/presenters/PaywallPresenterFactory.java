/*
 * Dagger factory that builds a PaywallPresenter from seven providers. Four values go through the
 * constructor and the other three are set afterwards through PaywallPresenterInjector. Every get
 * or create call asks each provider for a value and returns a new presenter; nothing is cached.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.tracking.EventTracker;
import javax.inject.Provider;

public final class PaywallPresenterFactory implements dagger.internal.Factory<PaywallPresenter> {

    /**
     * These four providers feed the constructor arguments.
     */
    private final Provider<AppConfiguration> configurationProvider;

    private final Provider<ConfigItemsView> settingsProvider;

    private final Provider<EventTracker> analyticsProvider;

    private final Provider<ReaderCallbacks> navigatorProvider;

    /**
     * These three providers feed the fields set after construction.
     */
    private final Provider<SsoPresenter> purchaseStateCheckerProvider;

    private final Provider<SsoLoginPresenter> urlNavigatorProvider;

    private final Provider<BillingPresenter> paywallViewStackProvider;

    @Override
    public PaywallPresenter get() {
        return create();
    }

    public PaywallPresenterFactory(Provider<AppConfiguration> configurationProvider,
            Provider<ConfigItemsView> settingsProvider,
            Provider<EventTracker> analyticsProvider, Provider<ReaderCallbacks> navigatorProvider,
            Provider<SsoPresenter> purchaseStateCheckerProvider,
            Provider<SsoLoginPresenter> urlNavigatorProvider,
            Provider<BillingPresenter> paywallViewStackProvider) {
        this.configurationProvider = configurationProvider;
        this.settingsProvider = settingsProvider;
        this.analyticsProvider = analyticsProvider;
        this.navigatorProvider = navigatorProvider;
        this.purchaseStateCheckerProvider = purchaseStateCheckerProvider;
        this.urlNavigatorProvider = urlNavigatorProvider;
        this.paywallViewStackProvider = paywallViewStackProvider;
    }

    public PaywallPresenter create() {
        // All providers are queried again on each call, so the presenter gets whatever instances
        // they return at that moment.
        PaywallPresenter paywallPresenter = new PaywallPresenter(configurationProvider.get(), settingsProvider.get(), analyticsProvider.get(), navigatorProvider.get());
        // These setters run after the constructor, so the constructor cannot rely on these three
        // fields.
        PaywallPresenterInjector.setPurchaseStateChecker(paywallPresenter, purchaseStateCheckerProvider.get());
        PaywallPresenterInjector.setUrlNavigator(paywallPresenter, urlNavigatorProvider.get());
        PaywallPresenterInjector.setPaywallViewStack(paywallPresenter, paywallViewStackProvider.get());
        return paywallPresenter;
    }

    /**
     * The static create builds the factory itself, while the instance create builds a presenter;
     * the two differ only in their parameter lists.
     */
    public static PaywallPresenterFactory create(Provider<AppConfiguration> configurationProvider,
            Provider<ConfigItemsView> settingsProvider,
            Provider<EventTracker> analyticsProvider, Provider<ReaderCallbacks> navigatorProvider,
            Provider<SsoPresenter> purchaseStateCheckerProvider,
            Provider<SsoLoginPresenter> urlNavigatorProvider,
            Provider<BillingPresenter> paywallViewStackProvider) {
        return new PaywallPresenterFactory(configurationProvider, settingsProvider, analyticsProvider, navigatorProvider, purchaseStateCheckerProvider, urlNavigatorProvider, paywallViewStackProvider);
    }
}
