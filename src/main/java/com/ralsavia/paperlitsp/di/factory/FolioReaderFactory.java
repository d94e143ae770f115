package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.folioreader.FolioOpener;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * No constructor sets the module, so get() requires it to be assigned beforehand.
 */
public final class FolioReaderFactory
    implements Factory<FolioOpener> {
  private AppModule module;
  
  @Override
  public FolioOpener get()
  {
    return provideNonNull(module);
  }
  
  /**
   * Null from provideFolioReader throws NullPointerException.
   */
  public static FolioOpener provideNonNull(AppModule module) {
    return Preconditions.checkNotNull(module.provideFolioReader(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
