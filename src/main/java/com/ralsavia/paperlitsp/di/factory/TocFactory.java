/*
 * Supplies a CoverInteractor by fetching a CoverInteractorImpl from the provider and passing it to
 * AppModule.bindCoverInteractor, whose checked result get() returns.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.business.interactor.CoverInteractor;
import com.ralsavia.paperlitsp.business.interactor.CoverInteractorImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The constructor assigns the module and provider that get() reads.
 */
public final class TocFactory
    implements Factory<CoverInteractor> {
  private AppModule module;
  /**
   * Read on every get(); the factory caches nothing, so reuse of a CoverInteractorImpl is decided
   * by this provider.
   */
  private Provider<CoverInteractorImpl> provider;

  public TocFactory(AppModule module, Provider<CoverInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }
  
  @Override
  public CoverInteractor get()
  {
    // The provider runs first; if it throws, bindCoverInteractor is not called.
    return provideNonNull(module, provider.get());
  }
  
  /**
   * Null from bindCoverInteractor throws NullPointerException.
   */
  public static CoverInteractor provideNonNull(AppModule module, CoverInteractorImpl coverInteractorImpl) {
    return Preconditions.checkNotNull(module.bindCoverInteractor(coverInteractorImpl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
