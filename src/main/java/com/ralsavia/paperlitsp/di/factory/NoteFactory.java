/*
 * Supplies a ShelfInteractor by fetching a ShelfInteractorImpl from the provider and handing it to
 * AppModule.bindPurchaseFlow, whose result get() returns after provideNonNull checks it for null.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.business.interactor.ShelfInteractor;
import com.ralsavia.paperlitsp.business.interactor.ShelfInteractorImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NoteFactory
    implements Factory<ShelfInteractor> {
  private final AppModule module;
  private final Provider<ShelfInteractorImpl> provider;

  public NoteFactory(AppModule module, Provider<ShelfInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }
  
  @Override
  public ShelfInteractor get()
  {
    // Each call requests a new value from the provider before the module runs; the factory stores
    // nothing between calls.
    return provideNonNull(module, provider.get());
  }
  
  public static NoteFactory create(AppModule module, Provider<ShelfInteractorImpl> provider)
  {
    return new NoteFactory(module, provider);
  }
  
  public static ShelfInteractor provideNonNull(AppModule module, ShelfInteractorImpl shelfInteractorImpl) {
    // Null throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.bindPurchaseFlow(shelfInteractorImpl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
