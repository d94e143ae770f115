/*
 * Supplies an IssueListUseCase by obtaining an IssueListUseCaseImpl from the provider and passing
 * it to AppModule.bindIssueListUseCase; the static provideNonNull lets callers run that binding
 * without building a factory.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.business.interactor.IssueListUseCaseImpl;
import com.ralsavia.paperlitsp.business.interactor.IssueListUseCase;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The constructor assigns the module and provider that get() reads.
 */
public final class IssueFactory
    implements Factory<IssueListUseCase> {
  private AppModule module;
  private Provider<IssueListUseCaseImpl> provider;

  public IssueFactory(AppModule module, Provider<IssueListUseCaseImpl> provider) {
    this.module = module;
    this.provider = provider;
  }
  
  @Override
  public IssueListUseCase get()
  {
    // Provider lookup happens on every call and precedes the module call, so whether instances are
    // shared depends on the provider.
    return provideNonNull(module, provider.get());
  }
  
  /**
   * Null from bindIssueListUseCase throws NullPointerException.
   */
  public static IssueListUseCase provideNonNull(AppModule module, IssueListUseCaseImpl issueListUseCaseImpl) {
    return Preconditions.checkNotNull(module.bindIssueListUseCase(issueListUseCaseImpl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
