/*
 * Dagger factory that builds an IssueListInteractorImpl from providers of the dispatcher, runner
 * and purchase manager.
 */
package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class IssueListInteractorImplFactory implements Factory<IssueListInteractorImpl> {
  private final Provider<TaskDispatcher> dispatcherProvider;

  private final Provider<TaskRunner> runnerProvider;

  private final Provider<PurchaseManager> purchaseManagerProvider;

  public IssueListInteractorImplFactory(
      Provider<TaskDispatcher> dispatcherProvider,
      Provider<TaskRunner> runnerProvider,
      Provider<PurchaseManager> purchaseManagerProvider) {
    this.dispatcherProvider = dispatcherProvider;
    this.runnerProvider = runnerProvider;
    this.purchaseManagerProvider = purchaseManagerProvider;
  }

  /**
   * Returns a new interactor on each call; providers are asked in dispatcher, runner, purchase
   * manager order, which is also the constructor's order.
   */
  @Override
  public IssueListInteractorImpl get() {
    return new IssueListInteractorImpl(dispatcherProvider.get(), runnerProvider.get(), purchaseManagerProvider.get());
  }

  /**
   * Static creator that stores the providers and does not call them.
   */
  public static IssueListInteractorImplFactory create(
      Provider<TaskDispatcher> dispatcherProvider,
      Provider<TaskRunner> runnerProvider,
      Provider<PurchaseManager> purchaseManagerProvider) {
    return new IssueListInteractorImplFactory(dispatcherProvider, runnerProvider, purchaseManagerProvider);
  }
}
