package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new IssueListInteractor2 on each get(), taking the service, purchase manager,
 * dispatcher and runner from their providers in that order.
 */
public final class IssueListInteractor2Factory implements Factory<IssueListInteractor2> {
  private Provider<RalsaviaService> serviceProvider;

  private Provider<PurchaseManager> purchaseManagerProvider;

  private Provider<TaskDispatcher> dispatcherProvider;

  private Provider<TaskRunner> runnerProvider;

  @Override
  public IssueListInteractor2 get() {
    return new IssueListInteractor2(
        serviceProvider.get(),
        purchaseManagerProvider.get(),
        dispatcherProvider.get(),
        runnerProvider.get());
  }

  /**
   * Builds the interactor directly from the given dependencies, without going through the
   * providers.
   */
  public static IssueListInteractor2 newInstance(
      RalsaviaService service,
      PurchaseManager purchaseManager,
      TaskDispatcher dispatcher,
      TaskRunner runner) {
    return new IssueListInteractor2(service, purchaseManager, dispatcher, runner);
  }
}
