/*
 * Exposes the AuthInfo returned by AppModule.provideDomainManager as a Dagger Factory; each get()
 * calls the module through provideNonNull.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitcore.domain.AuthInfo;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DomainServiceFactory
    implements Factory<AuthInfo> {
  private final AppModule module;
  
  public DomainServiceFactory(AppModule module) {
    this.module = module;
  }
  
  @Override
  public AuthInfo get()
  {
    return provideNonNull(module);
  }
  
  public static DomainServiceFactory create(AppModule module) {
    return new DomainServiceFactory(module);
  }
  
  public static AuthInfo provideNonNull(AppModule module) {
    // Null from provideDomainManager throws NullPointerException, so get() never returns null.
    return Preconditions.checkNotNull(module.provideDomainManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
