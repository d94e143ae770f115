/*
 * Builds GooglePlusLoginPresenter instances for dependency injection, taking each of the four
 * constructor dependencies from its own provider when create runs.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.Context;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;
import javax.inject.Provider;

public final class GooglePlusLoginPresenterFactory implements dagger.internal.Factory<GooglePlusLoginPresenter> {
    private final Provider<Context> contextProvider;

    private final Provider<RalsaviaService> loginManagerProvider;

    private final Provider<TaskDispatcher> backgroundExecutorProvider;

    private final Provider<TaskRunner> mainExecutorProvider;

    public GooglePlusLoginPresenterFactory(Provider<Context> contextProvider, Provider<RalsaviaService> loginManagerProvider, Provider<TaskDispatcher> backgroundExecutorProvider, Provider<TaskRunner> mainExecutorProvider) {
        this.contextProvider = contextProvider;
        this.loginManagerProvider = loginManagerProvider;
        this.backgroundExecutorProvider = backgroundExecutorProvider;
        this.mainExecutorProvider = mainExecutorProvider;
    }

    @Override
    public GooglePlusLoginPresenter get() {
        // get and create share one construction path; newInstance only stores the providers and
        // builds nothing until get or create is called.
        return create();
    }

    public GooglePlusLoginPresenter create() {
        // Every provider is asked again on each call, and the results are passed in constructor
        // order: context, loginManager, background dispatcher, main runner.
        return new GooglePlusLoginPresenter(
                this.contextProvider.get(), this.loginManagerProvider.get(), this.backgroundExecutorProvider.get(), this.mainExecutorProvider.get());
    }

    public static GooglePlusLoginPresenterFactory newInstance(Provider<Context> contextProvider, Provider<RalsaviaService> loginManagerProvider, Provider<TaskDispatcher> backgroundExecutorProvider, Provider<TaskRunner> mainExecutorProvider) {
        return new GooglePlusLoginPresenterFactory(contextProvider, loginManagerProvider, backgroundExecutorProvider, mainExecutorProvider);
    }
}
