package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.business.interactor.IssueListUseCaseImpl;
import com.ralsavia.paperlitsp.business.interactor.IssueListUseCase;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Neither field is set in this class; get() needs both module and provider assigned first.
 */
public final class IssueFactory
    implements Factory<IssueListUseCase> {
  private AppModule module;
  private Provider<IssueListUseCaseImpl> provider;
  
  @Override
  public IssueListUseCase get()
  {
    return provideNonNull(module, provider.get());
  }
  
  /**
   * Null from bindIssueListUseCase throws NullPointerException.
   */
  public static IssueListUseCase provideNonNull(AppModule module, IssueListUseCaseImpl issueListUseCaseImpl) {
    return Preconditions.checkNotNull(module.bindIssueListUseCase(issueListUseCaseImpl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
