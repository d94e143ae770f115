/*
 * Dagger factory for PageInteractorImpl, built from dispatcher, runner and service providers.
 */
package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class PageInteractorImplFactory implements Factory<PageInteractorImpl> {
  private final Provider<TaskDispatcher> dispatcherProvider;

  private final Provider<TaskRunner> runnerProvider;

  private final Provider<RalsaviaService> serviceProvider;

  public PageInteractorImplFactory(
      Provider<TaskDispatcher> dispatcherProvider,
      Provider<TaskRunner> runnerProvider,
      Provider<RalsaviaService> serviceProvider) {
    this.dispatcherProvider = dispatcherProvider;
    this.runnerProvider = runnerProvider;
    this.serviceProvider = serviceProvider;
  }

  /**
   * Each call queries the three providers once and returns a new interactor.
   */
  @Override
  public PageInteractorImpl get() {
    return new PageInteractorImpl(dispatcherProvider.get(), runnerProvider.get(), serviceProvider.get());
  }

  /**
   * Only wraps the providers; nothing is built here.
   */
  public static PageInteractorImplFactory create(
      Provider<TaskDispatcher> dispatcherProvider,
      Provider<TaskRunner> runnerProvider,
      Provider<RalsaviaService> serviceProvider) {
    return new PageInteractorImplFactory(dispatcherProvider, runnerProvider, serviceProvider);
  }
}
