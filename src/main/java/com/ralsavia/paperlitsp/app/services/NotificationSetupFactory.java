/*
 * Dagger factory that builds a NotificationSetup from a Context provider and a PushRegistrar
 * provider. get and create both return a new instance on each call and read both providers at that
 * moment.
 */
package com.ralsavia.paperlitsp.app.services;

import android.content.Context;

import com.ralsavia.paperlitsp.push.PushRegistrar;

import javax.inject.Provider;

public final class NotificationSetupFactory implements dagger.internal.Factory<NotificationSetup> {
    private final Provider<Context> contextProvider;
    private final Provider<PushRegistrar> settingsListenerProvider;

    @Override
    public NotificationSetup get() {
        return create();
    }

    public NotificationSetupFactory(Provider<Context> contextProvider, Provider<PushRegistrar> settingsListenerProvider) {
        this.contextProvider = contextProvider;
        this.settingsListenerProvider = settingsListenerProvider;
    }

    public NotificationSetup create() {
        return new NotificationSetup(contextProvider.get(), settingsListenerProvider.get());
    }

    /**
     * Static entry point that does the same as calling the constructor with these providers.
     */
    public static NotificationSetupFactory newInstance(Provider<Context> contextProvider, Provider<PushRegistrar> settingsListenerProvider) {
        return new NotificationSetupFactory(contextProvider, settingsListenerProvider);
    }
}
