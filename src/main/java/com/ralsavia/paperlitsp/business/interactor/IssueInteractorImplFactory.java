/*
 * Dagger factory for IssueInteractorImpl that supplies the purchase manager, dispatcher and runner
 * from providers.
 */
package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class IssueInteractorImplFactory implements Factory<IssueInteractorImpl> {
  private final Provider<PurchaseManager> purchaseManagerProvider;

  private final Provider<TaskDispatcher> dispatcherProvider;

  private final Provider<TaskRunner> runnerProvider;

  public IssueInteractorImplFactory(
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<TaskDispatcher> dispatcherProvider,
      Provider<TaskRunner> runnerProvider) {
    this.purchaseManagerProvider = purchaseManagerProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.runnerProvider = runnerProvider;
  }

  /**
   * Each call asks all three providers and returns a new interactor; the purchase manager comes
   * first to match the constructor's argument order.
   */
  @Override
  public IssueInteractorImpl get() {
    return new IssueInteractorImpl(purchaseManagerProvider.get(), dispatcherProvider.get(), runnerProvider.get());
  }

  /**
   * Only wraps the providers; none of them is queried until get runs.
   */
  public static IssueInteractorImplFactory create(
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<TaskDispatcher> dispatcherProvider,
      Provider<TaskRunner> runnerProvider) {
    return new IssueInteractorImplFactory(purchaseManagerProvider, dispatcherProvider, runnerProvider);
  }
}
