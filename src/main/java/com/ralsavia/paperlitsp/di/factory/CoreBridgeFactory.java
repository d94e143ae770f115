/*
 * Supplies a StorageManager built by AppModule.bindStorageManager from a PurchaseManager that the
 * provider yields; get() fetches that PurchaseManager and passes both to provideNonNull.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.paperlitcore.manager.StorageManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CoreBridgeFactory
    implements Factory<StorageManager> {
  private final AppModule module;
  private final Provider<PurchaseManager> provider;

  public CoreBridgeFactory(AppModule module, Provider<PurchaseManager> provider) {
    this.module = module;
    this.provider = provider;
  }
  
  @Override
  public StorageManager get()
  {
    // Each call fetches a PurchaseManager anew before the module is invoked, so a provider failure
    // skips bindStorageManager.
    return provideNonNull(module, provider.get());
  }
  
  public static CoreBridgeFactory create(AppModule module, Provider<PurchaseManager> provider)
  {
    return new CoreBridgeFactory(module, provider);
  }
  
  public static StorageManager provideNonNull(AppModule module, PurchaseManager purchaseManager) {
    // A null StorageManager becomes NullPointerException here.
    return Preconditions.checkNotNull(module.bindStorageManager(purchaseManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
