/*
 * Dagger factory that builds a new IssueDecorator on every get(), taking its PurchaseManager from
 * the provider at that moment; create() wraps a provider.
 */
package com.ralsavia.paperlitsp.presentation.factory;

import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import javax.inject.Provider;

public final class IssueDecoratorProvider implements dagger.internal.Factory<IssueDecorator> {
  private final Provider<PurchaseManager> repositoryProvider;

  public IssueDecoratorProvider(Provider<PurchaseManager> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }


  @Override
  public IssueDecorator get() {
    return new IssueDecorator(repositoryProvider.get());
  }

  public static IssueDecoratorProvider create(Provider<PurchaseManager> repositoryProvider) {
      return new IssueDecoratorProvider(repositoryProvider);
  }
}
