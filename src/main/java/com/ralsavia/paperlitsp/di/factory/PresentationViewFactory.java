/*
 * Adapts AppModule.provideListLayoutProvider to Dagger's Factory interface, calling the module
 * once per get() and exposing the same call statically through provideNonNull.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies a ListLayoutProvider from module.provideListLayoutProvider, with no other
 * dependencies.
 */
public final class PresentationViewFactory
    implements Factory<ListLayoutProvider> {
  private final AppModule module;
  
  public PresentationViewFactory(AppModule module) {
    this.module = module;
  }
  
  @Override
  public ListLayoutProvider get()
  {
    return provideNonNull(module);
  }
  
  /**
   * Stores the module without checking it.
   */
  public static PresentationViewFactory create(AppModule module) {
    return new PresentationViewFactory(module);
  }
  
  public static ListLayoutProvider provideNonNull(AppModule module) {
    // A null from provideListLayoutProvider throws NullPointerException with this message instead
    // of reaching the caller.
    return Preconditions.checkNotNull(module.provideListLayoutProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
