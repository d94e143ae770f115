/*
 * Supplies SsoPresenter instances for Dagger by pulling one value from each of six providers and
 * passing them to the presenter constructor. Nothing is cached here, so each get call builds a new
 * presenter, which reads its starting login state during construction. Provider order in the
 * constructor and in create matches the presenter's parameter order.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.Context;

import com.ralsavia.paperlitcore.domain.AppAccountList;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;
import com.ralsavia.reader.tracking.EventTracker;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Instance factory for {@link SsoPresenter}.
 */
public final class SsoPresenterFactory implements Factory<SsoPresenter> {

    /**
     * Field names follow the presenter's own parameter names rather than the provided types.
     */
    private final Provider<Context> contextProvider;
    private final Provider<AppAccountList> appAccountListProvider;
    private final Provider<RalsaviaService> accountSyncProvider;
    private final Provider<EventTracker> settingsProvider;
    private final Provider<TaskDispatcher> backgroundExecutorProvider;
    private final Provider<TaskRunner> mainExecutorProvider;

    public SsoPresenterFactory(Provider<Context> contextProvider, Provider<AppAccountList> appAccountListProvider, Provider<RalsaviaService> accountSyncProvider, Provider<EventTracker> settingsProvider, Provider<TaskDispatcher> backgroundExecutorProvider, Provider<TaskRunner> mainExecutorProvider) {
        this.contextProvider = contextProvider;
        this.appAccountListProvider = appAccountListProvider;
        this.accountSyncProvider = accountSyncProvider;
        this.settingsProvider = settingsProvider;
        this.backgroundExecutorProvider = backgroundExecutorProvider;
        this.mainExecutorProvider = mainExecutorProvider;
    }

    @Override
    public SsoPresenter get() {
        return newSsoPresenter();
    }

    /**
     * Each provider is called once per presenter, in constructor argument order: context first and
     * main executor last.
     */
    public SsoPresenter newSsoPresenter() {
        return new SsoPresenter(contextProvider.get(), appAccountListProvider.get(), accountSyncProvider.get(), settingsProvider.get(), backgroundExecutorProvider.get(), mainExecutorProvider.get());
    }

    /**
     * Static entry point that does the same as calling the constructor, with the same six
     * providers.
     */
    public static SsoPresenterFactory create(Provider<Context> contextProvider, Provider<AppAccountList> appAccountListProvider, Provider<RalsaviaService> accountSyncProvider, Provider<EventTracker> settingsProvider, Provider<TaskDispatcher> backgroundExecutorProvider, Provider<TaskRunner> mainExecutorProvider) {
        return new SsoPresenterFactory(contextProvider, appAccountListProvider, accountSyncProvider, settingsProvider, backgroundExecutorProvider, mainExecutorProvider);
    }
}
