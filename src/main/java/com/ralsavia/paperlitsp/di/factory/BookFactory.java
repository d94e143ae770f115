/*
 * Supplies a SessionStore by taking a SessionStoreImpl from the provider and handing it to
 * AppModule.bindSyncStatus, which returns it under the interface type.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.business.interactor.SessionStore;
import com.ralsavia.paperlitsp.domain.interactor.SessionStoreImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BookFactory
    implements Factory<SessionStore> {
  private final AppModule module;
  /**
   * Consulted once per get(); the factory keeps no instance of its own.
   */
  private final Provider<SessionStoreImpl> provider;

  public BookFactory(AppModule module, Provider<SessionStoreImpl> provider) {
    this.module = module;
    this.provider = provider;
  }
  
  @Override
  public SessionStore get()
  {
    // Provider.get() runs before the module call because it is the argument; if it throws,
    // bindSyncStatus is never reached.
    return provideNonNull(module, provider.get());
  }
  
  public static BookFactory create(AppModule module, Provider<SessionStoreImpl> provider)
  {
    return new BookFactory(module, provider);
  }
  
  public static SessionStore provideNonNull(AppModule module, SessionStoreImpl sessionStoreImpl) {
    return Preconditions.checkNotNull(module.bindSyncStatus(sessionStoreImpl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
