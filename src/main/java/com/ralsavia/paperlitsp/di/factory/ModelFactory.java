/*
 * Turns AppModule.bindIssueRepository into a Dagger Factory for IssueRepository: get() draws an
 * IssueRepositoryImpl from the provider and hands it, with the module, to the static
 * provideNonNull, which calls bindIssueRepository and returns its result.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.business.interactor.IssueRepository;
import com.ralsavia.paperlitsp.domain.interactor.IssueRepositoryImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies an IssueRepository by passing the IssueRepositoryImpl from the provider to
 * module.bindRalsaviaService.
 */
public final class ModelFactory
    implements Factory<IssueRepository> {
  private final AppModule module;
  private final Provider<IssueRepositoryImpl> provider;

  public ModelFactory(AppModule module, Provider<IssueRepositoryImpl> provider) {
    this.module = module;
    this.provider = provider;
  }
  
  @Override
  public IssueRepository get()
  {
    // The IssueRepositoryImpl is fetched anew on each call and before the module is touched.
    return provideNonNull(module, provider.get());
  }
  
  public static ModelFactory create(AppModule module, Provider<IssueRepositoryImpl> provider)
  {
    return new ModelFactory(module, provider);
  }
  
  /**
   * Null from bindRalsaviaService throws NullPointerException with the message below.
   */
  public static IssueRepository provideNonNull(AppModule module, IssueRepositoryImpl issueRepositoryImpl) {
    // A null from bindIssueRepository throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.bindIssueRepository(issueRepositoryImpl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
