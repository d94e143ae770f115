/*
 * Dagger factory that builds a new StartupRouter from the context, configuration and navigator
 * providers. Each get or newInstance call queries every provider and constructs a fresh router.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.Context;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import javax.inject.Provider;

public final class StartupRouterFactory implements dagger.internal.Factory<StartupRouter> {

    private final Provider<Context> contextProvider;

    private final Provider<AppConfiguration> configurationProvider;

    private final Provider<ReaderCallbacks> navigatorProvider;

    @Override
    public StartupRouter get() {
        // get delegates to newInstance, so it never returns a cached router.
        return newInstance();
    }

    public StartupRouterFactory(Provider<Context> contextProvider,
            Provider<AppConfiguration> configurationProvider,
            Provider<ReaderCallbacks> navigatorProvider) {
        this.contextProvider = contextProvider;
        this.configurationProvider = configurationProvider;
        this.navigatorProvider = navigatorProvider;
    }

    public StartupRouter newInstance() {
        // Each router built here starts with its pending flag cleared by the constructor.
        return new StartupRouter(contextProvider.get(), configurationProvider.get(), navigatorProvider.get());
    }

    /**
     * Builds the factory itself, not a router.
     */
    public static StartupRouterFactory create(Provider<Context> contextProvider,
            Provider<AppConfiguration> configurationProvider,
            Provider<ReaderCallbacks> navigatorProvider) {
        return new StartupRouterFactory(contextProvider, configurationProvider, navigatorProvider);
    }
}
