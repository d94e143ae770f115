/*
 * Exposes the BillingAccount returned by AppModule.provideBillingClient as a Dagger Factory; each
 * get() calls the module through provideNonNull, which throws NullPointerException instead of
 * returning null.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.billing.account.BillingAccount;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BillingAccountFactory
    implements Factory<BillingAccount> {
  private final AppModule module;
  
  public BillingAccountFactory(AppModule module) {
    this.module = module;
  }
  
  @Override
  public BillingAccount get()
  {
    return provideNonNull(module);
  }
  
  /**
   * Wraps the module without checking it for null.
   */
  public static BillingAccountFactory create(AppModule module) {
    return new BillingAccountFactory(module);
  }
  
  public static BillingAccount provideNonNull(AppModule module) {
    return Preconditions.checkNotNull(module.provideBillingClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
