/*
 * Bridges AppModule.bindPageInteractor into Dagger's Factory interface: get() pulls a
 * PageInteractorImpl from the provider and passes it, with the module, to the static
 * provideNonNull, which can also be called without a factory instance.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.business.interactor.PageInteractor;
import com.ralsavia.paperlitsp.business.interactor.PageInteractorImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a PageInteractor by handing the PageInteractorImpl from the provider to
 * module.bindPageInteractor.
 */
public final class BookmarkFactory
    implements Factory<PageInteractor> {
  private final AppModule module;
  private final Provider<PageInteractorImpl> provider;

  public BookmarkFactory(AppModule module, Provider<PageInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }
  
  @Override
  public PageInteractor get()
  {
    // The provider is consulted first; if it throws, the module method is not called.
    return provideNonNull(module, provider.get());
  }
  
  /**
   * Performs no null checks; a null module only fails later inside provideNonNull.
   */
  public static BookmarkFactory create(AppModule module, Provider<PageInteractorImpl> provider)
  {
    return new BookmarkFactory(module, provider);
  }
  
  /**
   * A null from bindPageInteractor is rejected with NullPointerException.
   */
  public static PageInteractor provideNonNull(AppModule module, PageInteractorImpl pageInteractorImpl) {
    return Preconditions.checkNotNull(module.bindPageInteractor(pageInteractorImpl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
