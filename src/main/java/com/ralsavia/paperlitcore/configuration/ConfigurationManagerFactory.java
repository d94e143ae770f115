/*
 * Dagger factory that builds ConfigurationManager instances from six javax.inject providers, one
 * for each constructor argument. get() delegates to createConfigurationManager, which calls each
 * provider's get() once, in the constructor's parameter order, and passes the results to a new
 * ConfigurationManager. Each call therefore yields a fresh manager, while whether the dependencies
 * are shared depends on what each provider returns. The static create method only wraps the
 * constructor, so both ways of obtaining a factory behave the same.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;

import dagger.internal.Factory;

public final class ConfigurationManagerFactory implements Factory<ConfigurationManager> {
  private final javax.inject.Provider<AppConfiguration> appConfigurationProvider;

  private final javax.inject.Provider<RalsaviaService> remoteClientProvider;

  private final javax.inject.Provider<PurchaseManager> projectStoreProvider;

  private final javax.inject.Provider<TaskDispatcher> eventBusProvider;

  private final javax.inject.Provider<TaskRunner> executorProvider;

  private final javax.inject.Provider<ConfigItemsView> updateListenerProvider;

  public ConfigurationManagerFactory(
      javax.inject.Provider<AppConfiguration> appConfigurationProvider,
      javax.inject.Provider<RalsaviaService> remoteClientProvider,
      javax.inject.Provider<PurchaseManager> projectStoreProvider,
      javax.inject.Provider<TaskDispatcher> eventBusProvider,
      javax.inject.Provider<TaskRunner> executorProvider,
      javax.inject.Provider<ConfigItemsView> updateListenerProvider) {
    this.appConfigurationProvider = appConfigurationProvider;
    this.remoteClientProvider = remoteClientProvider;
    this.projectStoreProvider = projectStoreProvider;
    this.eventBusProvider = eventBusProvider;
    this.executorProvider = executorProvider;
    this.updateListenerProvider = updateListenerProvider;
  }

  @Override
  public ConfigurationManager get() {
    return createConfigurationManager();
  }

  /**
   * Providers are asked in argument order; a provider that throws stops construction before any
   * manager exists.
   */
  public ConfigurationManager createConfigurationManager() {
    return new ConfigurationManager(
        appConfigurationProvider.get(),
        remoteClientProvider.get(),
        projectStoreProvider.get(),
        eventBusProvider.get(),
        executorProvider.get(),
        updateListenerProvider.get());
  }

  /**
   * Equivalent to the constructor; no provider is checked or called here.
   */
  public static ConfigurationManagerFactory create(
      javax.inject.Provider<AppConfiguration> appConfigurationProvider,
      javax.inject.Provider<RalsaviaService> remoteClientProvider,
      javax.inject.Provider<PurchaseManager> projectStoreProvider,
      javax.inject.Provider<TaskDispatcher> eventBusProvider,
      javax.inject.Provider<TaskRunner> executorProvider,
      javax.inject.Provider<ConfigItemsView> updateListenerProvider) {
    return new ConfigurationManagerFactory(
        appConfigurationProvider,
        remoteClientProvider,
        projectStoreProvider,
        eventBusProvider,
        executorProvider,
        updateListenerProvider);
  }
}
