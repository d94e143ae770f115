/*
 * Dagger factory that builds a new SecondLevelHandler on each get, taking a PageController and an
 * AppConfiguration from their providers at that moment rather than at construction.
 */
package com.ralsavia.paperlitsp.util;

import dagger.internal.Factory;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.reader.model.PageController;

import javax.inject.Provider;

public final class SecondLevelHandlerFactory implements Factory<SecondLevelHandler> {
    private final Provider<PageController> modelProvider;

    private final Provider<AppConfiguration> configurationProvider;

    public SecondLevelHandlerFactory(
            Provider<PageController> modelProvider, Provider<AppConfiguration> configurationProvider) {

        this.modelProvider = modelProvider;
        this.configurationProvider = configurationProvider;
    }

    @Override
    public SecondLevelHandler get() {
        // The providers are asked on every call, so their own scoping decides whether separate
        // handlers share a PageController or configuration.
        return new SecondLevelHandler(modelProvider.get(), configurationProvider.get());
    }

    public static SecondLevelHandlerFactory create(
            Provider<PageController> modelProvider, Provider<AppConfiguration> configurationProvider) {
        // Static entry point that only wraps the constructor; it holds no state of its own.
        return new SecondLevelHandlerFactory(modelProvider, configurationProvider);
    }
}
