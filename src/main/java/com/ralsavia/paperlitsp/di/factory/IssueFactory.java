package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.business.interactor.IssueListInteractor2;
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
  private Provider<IssueListInteractor2> provider;
  
  @Override
  public IssueListUseCase get()
  {
    return provideNonNull(module, provider.get());
  }
  
  /**
   * Null from bindLicenseStore throws NullPointerException.
   */
  public static IssueListUseCase provideNonNull(AppModule module, IssueListInteractor2 issueListInteractor2) {
    return Preconditions.checkNotNull(module.bindLicenseStore(issueListInteractor2), "Cannot return null from a non-@Nullable @Provides method");
  }
}
