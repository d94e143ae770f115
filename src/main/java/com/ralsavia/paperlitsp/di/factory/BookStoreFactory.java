/*
 * Supplies a TrackerInteractor by fetching a TrackerInteractorImpl from the provider and passing
 * it to AppModule.bindTracker; provideNonNull turns a null result into a NullPointerException.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.domain.interactor.TrackerInteractor;
import com.ralsavia.paperlitsp.domain.interactor.TrackerInteractorImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The constructor assigns the module and provider that get() reads.
 */
public final class BookStoreFactory
    implements Factory<TrackerInteractor> {
  private AppModule module;
  private Provider<TrackerInteractorImpl> provider;

  public BookStoreFactory(AppModule module, Provider<TrackerInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }
  
  @Override
  public TrackerInteractor get()
  {
    // A fresh provider lookup occurs on every call, so any reuse of one TrackerInteractorImpl
    // depends on that provider.
    return provideNonNull(module, provider.get());
  }
  
  public static TrackerInteractor provideNonNull(AppModule module, TrackerInteractorImpl trackerInteractorImpl) {
    return Preconditions.checkNotNull(module.bindTracker(trackerInteractorImpl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
