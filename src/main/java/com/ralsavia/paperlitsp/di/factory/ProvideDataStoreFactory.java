/*
 * Supplies an AssetLoader to the dependency graph: get() and provideDataStore() both end in the
 * static provideDataStoreFrom, which asks the module for the value.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.reader.support.loader.AssetLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for the AssetLoader returned by the module's provideMenuBuilderFactory.
 */
public final class ProvideDataStoreFactory implements Factory<AssetLoader> {
  private AppModule module;

  @Override
  public AssetLoader get() {
    return provideDataStore();
  }

  public AssetLoader provideDataStore() {
    return provideDataStoreFrom(module);
  }

  /**
   * Preconditions.checkNotNull throws a NullPointerException with the given message when the
   * module returns null, so callers never receive null.
   */
  public static AssetLoader provideDataStoreFrom(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideMenuBuilderFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
