/*
 * Turns AppModule.bindIssueInteractor into a Dagger Factory for IssueInteractor: get() asks the
 * provider for an IssueInteractorImpl, then provideNonNull passes it to the module and returns the
 * result once it is confirmed non-null.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.business.interactor.IssueInteractor;
import com.ralsavia.paperlitsp.business.interactor.IssueInteractorImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies an IssueInteractor by passing the IssueInteractorImpl to module.bindIssueInteractor.
 */
public final class ChapterFactory
    implements Factory<IssueInteractor> {
  private final AppModule module;
  /**
   * Read on each get(); the factory caches nothing, so reuse of an IssueInteractorImpl is up to
   * this provider.
   */
  private final Provider<IssueInteractorImpl> provider;

  public ChapterFactory(AppModule module, Provider<IssueInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }
  
  @Override
  public IssueInteractor get()
  {
    return provideNonNull(module, provider.get());
  }
  
  /**
   * Equivalent to calling the constructor with the same arguments.
   */
  public static ChapterFactory create(AppModule module, Provider<IssueInteractorImpl> provider)
  {
    return new ChapterFactory(module, provider);
  }
  
  /**
   * Null from bindIssueInteractor throws NullPointerException with the message below.
   */
  public static IssueInteractor provideNonNull(AppModule module, IssueInteractorImpl issueInteractorImpl) {
    return Preconditions.checkNotNull(module.bindIssueInteractor(issueInteractorImpl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
