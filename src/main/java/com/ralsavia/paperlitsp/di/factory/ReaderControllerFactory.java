/*
 * Adapts AppModule.provideUrlResolver to Dagger's Factory interface so a UrlResolver can be
 * injected; get() and the static provideNonNull both reach the module through the same null check.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.reader.support.UrlResolver;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies a UrlResolver from module.provideUrlResolver, calling the module on every get().
 */
public final class ReaderControllerFactory
    implements Factory<UrlResolver> {
  private final AppModule module;
  
  public ReaderControllerFactory(AppModule module) {
    this.module = module;
  }
  
  @Override
  public UrlResolver get()
  {
    return provideNonNull(module);
  }
  
  /**
   * Wraps the module unchecked; a null module fails only when get() calls provideUrlResolver.
   */
  public static ReaderControllerFactory create(AppModule module) {
    return new ReaderControllerFactory(module);
  }
  
  /**
   * A null from provideUrlResolver throws NullPointerException.
   */
  public static UrlResolver provideNonNull(AppModule module) {
    return Preconditions.checkNotNull(module.provideUrlResolver(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
