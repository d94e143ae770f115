/*
 * Dagger factory that holds one Provider for each RalsaviaApi constructor dependency and resolves
 * them only when get is called. get asks every provider at call time, so the provider bindings
 * decide whether built instances share dependencies. The static create method only forwards to the
 * constructor.
 */
package com.ralsavia.paperlitcore.api;

import android.content.Context;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.domain.AppAccountList;
import com.ralsavia.paperlitcore.domain.AuthInfo;
import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.download.cache.PageCache;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that builds a new RalsaviaApi on each get call; it never caches an instance.
 */
public final class ServiceFactory implements Factory<RalsaviaApi> {
    private final Provider<Context> contextProvider;
    private final Provider<AppAccountList> userProvider;
    private final Provider<AuthInfo> repositoryProvider;
    private final Provider<AppConfiguration> configProvider;
    private final Provider<PageCache> cacheProvider;
    private final Provider<ApplicationState> deviceProvider;
    private final Provider<TaskDispatcher> trackerProvider;

    /**
     * Only the providers are stored here; nothing is resolved or built until get is called.
     */
    public ServiceFactory(Provider<Context> contextProvider, Provider<AppAccountList> userProvider,
                          Provider<AuthInfo> repositoryProvider, Provider<AppConfiguration> configProvider,
                          Provider<PageCache> cacheProvider, Provider<ApplicationState> deviceProvider,
                          Provider<TaskDispatcher> trackerProvider) {
        this.contextProvider = contextProvider;
        this.userProvider = userProvider;
        this.repositoryProvider = repositoryProvider;
        this.configProvider = configProvider;
        this.cacheProvider = cacheProvider;
        this.deviceProvider = deviceProvider;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public RalsaviaApi get() {
        // Providers are asked in the order context, account list, auth info, configuration, page
        // cache, application state and task dispatcher, the same order the constructor parameters
        // take.
        return new RalsaviaApi(
                this.contextProvider.get(),
                this.userProvider.get(),
                this.repositoryProvider.get(),
                this.configProvider.get(),
                this.cacheProvider.get(),
                this.deviceProvider.get(),
                this.trackerProvider.get()
        );
    }

    /**
     * Static creator that matches the constructor; the order of the arguments must match the
     * RalsaviaApi constructor.
     */
    public static ServiceFactory create(Provider<Context> contextProvider, Provider<AppAccountList> userProvider,
                                        Provider<AuthInfo> repositoryProvider, Provider<AppConfiguration> configProvider,
                                        Provider<PageCache> cacheProvider, Provider<ApplicationState> deviceProvider,
                                        Provider<TaskDispatcher> trackerProvider) {

        // Produces the same factory as calling the constructor directly.
        return new ServiceFactory(contextProvider, userProvider, repositoryProvider, configProvider,
                cacheProvider, deviceProvider, trackerProvider);
    }
}
