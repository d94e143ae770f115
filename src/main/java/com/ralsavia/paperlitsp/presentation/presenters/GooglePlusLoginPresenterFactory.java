package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.Context;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;

/**
 * Builds a GooglePlusLoginPresenter, pulling a fresh value from each of the four providers on
 * every create call.
 */
public final class GooglePlusLoginPresenterFactory implements b.a.b_2<GooglePlusLoginPresenter> {
    private final javax.a.a_2<Context> contextProvider;

    private final javax.a.a_2<RalsaviaService> loginManagerProvider;

    private final javax.a.a_2<TaskDispatcher> backgroundExecutorProvider;

    private final javax.a.a_2<TaskRunner> mainExecutorProvider;

    public GooglePlusLoginPresenterFactory(javax.a.a_2<Context> contextProvider, javax.a.a_2<RalsaviaService> loginManagerProvider, javax.a.a_2<TaskDispatcher> backgroundExecutorProvider, javax.a.a_2<TaskRunner> mainExecutorProvider) {
        this.contextProvider = contextProvider;
        this.loginManagerProvider = loginManagerProvider;
        this.backgroundExecutorProvider = backgroundExecutorProvider;
        this.mainExecutorProvider = mainExecutorProvider;
    }

    @Override
    public Object b() {
        // Generic entry point of the implemented interface; forwards to create.
        return create();
    }

    public GooglePlusLoginPresenter create() {
        return new GooglePlusLoginPresenter(
                this.contextProvider.b(), this.loginManagerProvider.b(), this.backgroundExecutorProvider.b(), this.mainExecutorProvider.b());
    }

    /**
     * Static helper equal to calling the constructor with the same four providers.
     */
    public static GooglePlusLoginPresenterFactory newInstance(javax.a.a_2<Context> contextProvider, javax.a.a_2<RalsaviaService> loginManagerProvider, javax.a.a_2<TaskDispatcher> backgroundExecutorProvider, javax.a.a_2<TaskRunner> mainExecutorProvider) {
        return new GooglePlusLoginPresenterFactory(contextProvider, loginManagerProvider, backgroundExecutorProvider, mainExecutorProvider);
    }
}
