/*
 * Dagger factory for IssueListUseCaseImpl that offers two ways to build one: through get, using
 * providers, or directly from ready values through newInstance.
 */
package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new IssueListUseCaseImpl on each get(), taking the service, purchase manager,
 * dispatcher and runner from their providers in that order.
 */
public final class IssueListUseCaseImplFactory implements Factory<IssueListUseCaseImpl> {
  /**
   * Unlike the other factories in this package these fields are not final, but the shown code
   * assigns them only in the constructor.
   */
  private Provider<RalsaviaService> serviceProvider;

  private Provider<PurchaseManager> purchaseManagerProvider;

  private Provider<TaskDispatcher> dispatcherProvider;

  private Provider<TaskRunner> runnerProvider;

  /**
   * Stores the four providers without calling them; no value is built until get runs.
   */
  public IssueListUseCaseImplFactory(
      Provider<RalsaviaService> serviceProvider,
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<TaskDispatcher> dispatcherProvider,
      Provider<TaskRunner> runnerProvider) {
    this.serviceProvider = serviceProvider;
    this.purchaseManagerProvider = purchaseManagerProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.runnerProvider = runnerProvider;
  }

  @Override
  public IssueListUseCaseImpl get() {
    return new IssueListUseCaseImpl(
        serviceProvider.get(),
        purchaseManagerProvider.get(),
        dispatcherProvider.get(),
        runnerProvider.get());
  }

  /**
   * Skips the providers and passes the given values straight to the constructor, in the same order
   * that get uses.
   */
  public static IssueListUseCaseImpl newInstance(
      RalsaviaService service,
      PurchaseManager purchaseManager,
      TaskDispatcher dispatcher,
      TaskRunner runner) {
    return new IssueListUseCaseImpl(service, purchaseManager, dispatcher, runner);
  }
}
