package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.Context;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

/**
 * Builds a new StartupRouter on each call, reading each dependency from its provider at that
 * moment.
 */
public final class StartupRouterFactory implements b.a.b_2<StartupRouter> {

    private final javax.a.a_2<Context> contextProvider;

    private final javax.a.a_2<AppConfiguration> configurationProvider;

    private final javax.a.a_2<ReaderCallbacks> navigatorProvider;

    @Override
    public Object b() {
        // Each call returns a new router; nothing is cached.
        return newInstance();
    }

    public StartupRouterFactory(javax.a.a_2<Context> contextProvider,
            javax.a.a_2<AppConfiguration> configurationProvider,
            javax.a.a_2<ReaderCallbacks> navigatorProvider) {
        this.contextProvider = contextProvider;
        this.configurationProvider = configurationProvider;
        this.navigatorProvider = navigatorProvider;
    }

    public StartupRouter newInstance() {
        // The argument order must match the StartupRouter constructor: context, configuration,
        // navigator.
        return new StartupRouter(contextProvider.b(), configurationProvider.b(), navigatorProvider.b());
    }

    public static StartupRouterFactory create(javax.a.a_2<Context> contextProvider,
            javax.a.a_2<AppConfiguration> configurationProvider,
            javax.a.a_2<ReaderCallbacks> navigatorProvider) {
        return new StartupRouterFactory(contextProvider, configurationProvider, navigatorProvider);
    }
}
