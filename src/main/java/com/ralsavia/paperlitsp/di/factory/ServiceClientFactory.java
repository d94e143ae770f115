/*
 * Supplies a BillingUpdateReceiver made by AppModule.bindBillingUpdateReceiver from a
 * BillingFileStore; get() obtains that store from the provider and passes it with the module to
 * provideNonNull.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitcore.service.BillingFileStore;
import com.ralsavia.paperlitsp.dispatch.BillingUpdateReceiver;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ServiceClientFactory
    implements Factory<BillingUpdateReceiver> {
  private final AppModule module;
  private final Provider<BillingFileStore> provider;

  public ServiceClientFactory(AppModule module, Provider<BillingFileStore> provider) {
    this.module = module;
    this.provider = provider;
  }
  
  @Override
  public BillingUpdateReceiver get()
  {
    // The BillingFileStore is requested on every call, before the module runs; whether it is the
    // same store each time depends on the provider.
    return provideNonNull(module, provider.get());
  }
  
  public static ServiceClientFactory create(AppModule module, Provider<BillingFileStore> provider)
  {
    return new ServiceClientFactory(module, provider);
  }
  
  public static BillingUpdateReceiver provideNonNull(AppModule module, BillingFileStore billingFileStore) {
    return Preconditions.checkNotNull(module.bindBillingUpdateReceiver(billingFileStore), "Cannot return null from a non-@Nullable @Provides method");
  }
}
