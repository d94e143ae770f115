package com.ralsavia.paperlitsp.presentation.factory;

import com.ralsavia.paperlitcore.purchase.PurchaseManager;

/**
 * Builds a new IssueDecorator on each call, using the current PurchaseManager from the provider.
 */
public final class IssueDecoratorProvider implements b.a.b_2<IssueDecorator> {
  private final javax.a.a_2<PurchaseManager> repositoryProvider;

  public IssueDecoratorProvider(javax.a.a_2<PurchaseManager> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public IssueDecorator b() {
    return get();
  }

  public IssueDecorator get() {
    return new IssueDecorator(repositoryProvider.b());
  }

  public static IssueDecoratorProvider create(javax.a.a_2<PurchaseManager> repositoryProvider) {
      return new IssueDecoratorProvider(repositoryProvider);
  }
}
