/*
 * Supplies a RestoreInteractor by obtaining a RestoreInteractorImpl from the injected provider and
 * passing it to AppModule.bindRestore, which returns the instance exposed under the interface
 * type.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.domain.interactor.RestoreInteractor;
import com.ralsavia.paperlitsp.domain.interactor.RestoreInteractorImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ArticleFactory
    implements Factory<RestoreInteractor> {
  private final AppModule module;
  private final Provider<RestoreInteractorImpl> provider;

  public ArticleFactory(AppModule module, Provider<RestoreInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }
  
  @Override
  public RestoreInteractor get()
  {
    // The provider is asked first because its result is the argument, so if it throws, bindRestore
    // is never reached; each get() asks it again, because the factory keeps no instance.
    return provideNonNull(module, provider.get());
  }
  
  /**
   * Does not check its arguments, so a null module fails only on the first get().
   */
  public static ArticleFactory create(AppModule module, Provider<RestoreInteractorImpl> provider)
  {
    return new ArticleFactory(module, provider);
  }
  
  public static RestoreInteractor provideNonNull(AppModule module, RestoreInteractorImpl restoreInteractorImpl) {
    // A null from bindRestore throws NullPointerException carrying this message.
    return Preconditions.checkNotNull(module.bindRestore(restoreInteractorImpl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
