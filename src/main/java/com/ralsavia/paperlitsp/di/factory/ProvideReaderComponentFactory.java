/*
 * Supplies a UrlHandlerFactory by calling the module's provideUrlHandlerFactory. get() and
 * provideReaderComponent() both route to the static provideReaderComponentFrom, which fails with a
 * NullPointerException if the module returns null.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.reader.webview.UrlHandlerFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory that supplies a UrlHandlerFactory from the module's provideUrlHandlerFactory method.
 */
public final class ProvideReaderComponentFactory implements Factory<UrlHandlerFactory> {
  private AppModule module;

  @Override
  public UrlHandlerFactory get() {
    return provideReaderComponent();
  }

  public UrlHandlerFactory provideReaderComponent() {
    return provideReaderComponentFrom(module);
  }

  /**
   * Being static, this lets a value be taken from a module without building a factory instance.
   */
  public static UrlHandlerFactory provideReaderComponentFrom(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideUrlHandlerFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
