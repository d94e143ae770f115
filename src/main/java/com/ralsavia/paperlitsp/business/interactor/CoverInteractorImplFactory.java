/*
 * Dagger factory for CoverInteractorImpl that passes the values of the service, URL resolver and
 * dispatcher providers into the package-level constructor.
 */
package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.reader.support.UrlResolver;
import com.ralsavia.reader.executor.TaskDispatcher;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CoverInteractorImplFactory implements Factory<CoverInteractorImpl> {
  private Provider<RalsaviaService> serviceProvider;

  private Provider<UrlResolver> urlResolverProvider;

  private Provider<TaskDispatcher> dispatcherProvider;

  public CoverInteractorImplFactory(
      Provider<RalsaviaService> serviceProvider,
      Provider<UrlResolver> urlResolverProvider,
      Provider<TaskDispatcher> dispatcherProvider) {
    this.serviceProvider = serviceProvider;
    this.urlResolverProvider = urlResolverProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  /**
   * Wraps the providers without calling any of them.
   */
  public static CoverInteractorImplFactory create(
      Provider<RalsaviaService> serviceProvider,
      Provider<UrlResolver> urlResolverProvider,
      Provider<TaskDispatcher> dispatcherProvider) {
    return new CoverInteractorImplFactory(serviceProvider, urlResolverProvider, dispatcherProvider);
  }

  /**
   * Each call asks every provider once and returns a fresh interactor.
   */
  @Override
  public CoverInteractorImpl get() {
    return new CoverInteractorImpl(serviceProvider.get(), urlResolverProvider.get(), dispatcherProvider.get());
  }

  /**
   * Builds an interactor from ready values instead of providers; being in the same package, it can
   * reach the package-private constructor.
   */
  public static CoverInteractorImpl newInstance(
      RalsaviaService service,
      UrlResolver urlResolver,
      TaskDispatcher dispatcher) {
    return new CoverInteractorImpl(service, urlResolver, dispatcher);
  }
}
