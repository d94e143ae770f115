/*
 * Exposes the UrlReceiver from AppModule.provideUrlReceiver as a Dagger Factory; get() passes the
 * module field to provideNonNull, which calls provideUrlReceiver and checks its result for null.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.reader.receiver.UrlReceiver;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ReaderNavigatorFactory
    implements Factory<UrlReceiver> {
  private AppModule module;
  
  @Override
  public UrlReceiver get()
  {
    return provideNonNull(module);
  }
  
  /**
   * Null from provideUrlReceiver throws NullPointerException.
   */
  public static UrlReceiver provideNonNull(AppModule module) {
    return Preconditions.checkNotNull(module.provideUrlReceiver(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
