/*
 * Exposes the BillingFileStore returned by AppModule.provideDownloadService as a Dagger Factory,
 * with get() delegating to the static provideNonNull.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitcore.service.BillingFileStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreServiceFactory
    implements Factory<BillingFileStore> {
  private final AppModule module;
  
  public CoreServiceFactory(AppModule module) {
    this.module = module;
  }
  
  @Override
  public BillingFileStore get()
  {
    return provideNonNull(module);
  }
  
  public static CoreServiceFactory create(AppModule module) {
    return new CoreServiceFactory(module);
  }
  
  public static BillingFileStore provideNonNull(AppModule module) {
    // The module is called on every invocation; a null result throws NullPointerException rather
    // than reaching the caller.
    return Preconditions.checkNotNull(module.provideDownloadService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
