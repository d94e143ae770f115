/*
 * Supplies an IssueSourceInteractor by obtaining an IssueSourceInteractorImpl from the provider
 * and passing it to AppModule.bindIssueBuilder, whose result becomes the value of get().
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.domain.interactor.IssueSourceInteractor;
import com.ralsavia.paperlitsp.domain.interactor.IssueSourceInteractorImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The constructor assigns the module and provider that get() reads.
 */
public final class BookRepositoryFactory
    implements Factory<IssueSourceInteractor> {
  private AppModule module;
  /**
   * Queried on every get(); whether the same IssueSourceInteractorImpl comes back each time
   * depends on this provider, not on the factory.
   */
  private Provider<IssueSourceInteractorImpl> provider;

  public BookRepositoryFactory(AppModule module, Provider<IssueSourceInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }
  
  @Override
  public IssueSourceInteractor get()
  {
    // The implementation is fetched before bindIssueBuilder runs, because argument evaluation
    // comes first.
    return provideNonNull(module, provider.get());
  }
  
  /**
   * Null from bindIssueBuilder throws NullPointerException.
   */
  public static IssueSourceInteractor provideNonNull(AppModule module, IssueSourceInteractorImpl issueSourceInteractorImpl) {
    return Preconditions.checkNotNull(module.bindIssueBuilder(issueSourceInteractorImpl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
