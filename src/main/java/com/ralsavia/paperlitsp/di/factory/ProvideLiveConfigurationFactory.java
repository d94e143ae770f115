/*
 * Supplies the ConfigItemsView by calling AppModule.provideLiveConfiguration on every get without
 * caching, so each get yields a new LiveConfigurationManager. Preconditions.checkNotNull makes a
 * null result throw a NullPointerException carrying the message shown.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideLiveConfigurationFactory implements Factory<ConfigItemsView> {

    private final AppModule module;

    public ProvideLiveConfigurationFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public ConfigItemsView get() {
        return provideLiveConfiguration(module);
    }

    public static ProvideLiveConfigurationFactory create(AppModule module) {
        return new ProvideLiveConfigurationFactory(module);
    }

    /**
     * Static so that code holding only a module can obtain the value without creating a factory.
     */
    public static ConfigItemsView provideLiveConfiguration(AppModule instance) {
        return Preconditions
                .checkNotNull(instance.provideLiveConfiguration(),
                        "Cannot return null from a non-@Nullable @Provides method");
    }
}
