/*
 * Supplies an ImageLoader that the module's bindStorageProvider builds from a RalsaviaApi. Each
 * get() draws the api from apiProvider and hands it, with the module, to the static
 * provideIssueFrom, which throws a NullPointerException instead of returning null.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitcore.api.RalsaviaApi;
import com.ralsavia.reader.model.ImageLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that builds an ImageLoader from the RalsaviaApi via the module's
 * bindStorageProvider.
 */
public final class ProvideIssueFactory implements Factory<ImageLoader> {
  private AppModule module;

  private Provider<RalsaviaApi> apiProvider;

  @Override
  public ImageLoader get() {
    return provideIssue();
  }

  public ImageLoader provideIssue() {
    return provideIssueFrom(module, apiProvider.get());
  }

  public static ImageLoader provideIssueFrom(AppModule instance, RalsaviaApi api) {
    return Preconditions.checkNotNull(instance.bindStorageProvider(api), "Cannot return null from a non-@Nullable @Provides method");
  }
}
