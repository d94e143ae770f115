/*
 * Adapts AppModule.provideTocElementBinder to Dagger's Factory interface so the object graph can
 * obtain a TocElementBinder on demand; get() delegates to the static provideNonNull, which calls
 * the module and rejects a null result.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.presentation.view.adapter.TocElementBinder;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * The constructor assigns the module that get() reads.
 */
public final class AdapterFactory
    implements Factory<TocElementBinder> {
  private AppModule module;

  public AdapterFactory(AppModule module) {
    this.module = module;
  }
  
  @Override
  public TocElementBinder get()
  {
    return provideNonNull(module);
  }
  
  /**
   * Null from provideTocElementBinder throws NullPointerException.
   */
  public static TocElementBinder provideNonNull(AppModule module) {
    return Preconditions.checkNotNull(module.provideTocElementBinder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
