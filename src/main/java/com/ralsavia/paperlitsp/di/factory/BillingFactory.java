/*
 * Exposes the TransactionStore from AppModule.provideBillingFacade as a Dagger Factory, calling
 * the module anew on every get().
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.billing.TransactionStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BillingFactory
    implements Factory<TransactionStore> {
  private final AppModule module;
  
  public BillingFactory(AppModule module) {
    this.module = module;
  }
  
  @Override
  public TransactionStore get()
  {
    return provideNonNull(module);
  }
  
  public static BillingFactory create(AppModule module) {
    return new BillingFactory(module);
  }
  
  public static TransactionStore provideNonNull(AppModule module) {
    // NullPointerException with this message replaces a null from provideBillingFacade, so get()
    // never yields null.
    return Preconditions.checkNotNull(module.provideBillingFacade(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
