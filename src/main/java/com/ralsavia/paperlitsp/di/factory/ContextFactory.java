/*
 * Exposes the Android Context returned by AppModule.provideContext as a Dagger Factory; every
 * get() calls the module through provideNonNull, which throws NullPointerException if the module
 * yields null.
 */
package com.ralsavia.paperlitsp.di.factory;

import android.content.Context;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory
    implements Factory<Context> {
  private final AppModule module;
  
  public ContextFactory(AppModule module) {
    this.module = module;
  }
  
  @Override
  public Context get()
  {
    return provideNonNull(module);
  }
  
  /**
   * Stores the module unchecked.
   */
  public static ContextFactory create(AppModule module) {
    return new ContextFactory(module);
  }
  
  public static Context provideNonNull(AppModule module) {
    return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
