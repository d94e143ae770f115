/*
 * Exposes the Loadable from AppModule.provideLoadable as a Dagger Factory; get() passes the module
 * field to provideNonNull, which calls the module and checks the result for null.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.reader.support.Loadable;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ReaderModelFactory
    implements Factory<Loadable> {
  private AppModule module;
  
  @Override
  public Loadable get()
  {
    return provideNonNull(module);
  }
  
  /**
   * Null from provideLoadable throws NullPointerException.
   */
  public static Loadable provideNonNull(AppModule module) {
    return Preconditions.checkNotNull(module.provideLoadable(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
