/*
 * Supplies an IssueListInteractor by fetching an IssueListInteractorImpl from the provider and
 * passing it to AppModule.bindEntitlement, whose non-null result get() returns.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.business.interactor.IssueListInteractor;
import com.ralsavia.paperlitsp.business.interactor.IssueListInteractorImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class HighlightFactory
    implements Factory<IssueListInteractor> {
  private final AppModule module;
  private final Provider<IssueListInteractorImpl> provider;

  public HighlightFactory(AppModule module, Provider<IssueListInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }
  
  @Override
  public IssueListInteractor get()
  {
    // The implementation is requested on every call and before the module runs; a provider failure
    // therefore never reaches bindEntitlement.
    return provideNonNull(module, provider.get());
  }
  
  public static HighlightFactory create(AppModule module, Provider<IssueListInteractorImpl> provider)
  {
    return new HighlightFactory(module, provider);
  }
  
  public static IssueListInteractor provideNonNull(AppModule module, IssueListInteractorImpl issueListInteractorImpl) {
    // A null from bindEntitlement becomes NullPointerException with this message.
    return Preconditions.checkNotNull(module.bindEntitlement(issueListInteractorImpl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
