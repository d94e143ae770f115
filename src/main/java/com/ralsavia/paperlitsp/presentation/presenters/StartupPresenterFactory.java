/*
 * Dagger factory that builds a new StartupPresenter on every get call from a context provider, a
 * ShelfInteractor provider and a SessionStore provider. The presenter constructor fetches the
 * FirebaseAuth instance, so every presenter built here does that too.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.Context;

import com.ralsavia.paperlitsp.business.interactor.SessionStore;
import com.ralsavia.paperlitsp.business.interactor.ShelfInteractor;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Instance factory for {@link StartupPresenter}.
 */
public final class StartupPresenterFactory implements Factory<StartupPresenter> {

    private final Provider<Context> contextProvider;
    private final Provider<ShelfInteractor> authServiceProvider;
    private final Provider<SessionStore> sessionStoreProvider;

    public StartupPresenterFactory(Provider<Context> contextProvider, Provider<ShelfInteractor> authServiceProvider, Provider<SessionStore> sessionStoreProvider) {
        this.contextProvider = contextProvider;
        this.authServiceProvider = authServiceProvider;
        this.sessionStoreProvider = sessionStoreProvider;
    }

    @Override
    public StartupPresenter get() {
        return newStartupPresenter();
    }

    /**
     * Each provider is asked once per presenter, in constructor argument order.
     */
    public StartupPresenter newStartupPresenter() {
        return new StartupPresenter(contextProvider.get(), authServiceProvider.get(), sessionStoreProvider.get());
    }

    /**
     * Static entry point that takes the same three providers as the constructor and returns a new
     * factory.
     */
    public static StartupPresenterFactory create(Provider<Context> contextProvider, Provider<ShelfInteractor> authServiceProvider, Provider<SessionStore> sessionStoreProvider) {
        return new StartupPresenterFactory(contextProvider, authServiceProvider, sessionStoreProvider);
    }
}
