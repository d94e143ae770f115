/*
 * Dagger factory that creates ShelfInteractorImpl from service, dispatcher and runner providers.
 */
package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ShelfInteractorImplFactory implements Factory<ShelfInteractorImpl> {
  private final Provider<RalsaviaService> serviceProvider;

  private final Provider<TaskDispatcher> dispatcherProvider;

  private final Provider<TaskRunner> runnerProvider;

  public ShelfInteractorImplFactory(
      Provider<RalsaviaService> serviceProvider,
      Provider<TaskDispatcher> dispatcherProvider,
      Provider<TaskRunner> runnerProvider) {
    this.serviceProvider = serviceProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.runnerProvider = runnerProvider;
  }

  /**
   * Returns a fresh interactor per call; the service provider is asked first, matching the
   * constructor's parameter order.
   */
  @Override
  public ShelfInteractorImpl get() {
    return new ShelfInteractorImpl(serviceProvider.get(), dispatcherProvider.get(), runnerProvider.get());
  }

  /**
   * Stores the providers without calling them.
   */
  public static ShelfInteractorImplFactory create(
      Provider<RalsaviaService> serviceProvider,
      Provider<TaskDispatcher> dispatcherProvider,
      Provider<TaskRunner> runnerProvider) {
    return new ShelfInteractorImplFactory(serviceProvider, dispatcherProvider, runnerProvider);
  }
}
