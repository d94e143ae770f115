package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.folioreader.FolioOpener;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the FolioOpener from the module given to the constructor.
 */
public final class FolioReaderFactory
    implements Factory<FolioOpener> {
  private AppModule module;
  
  public FolioReaderFactory(AppModule module) {
    this.module = module;
  }
  
  @Override
  public FolioOpener get()
  {
    return provideNonNull(module);
  }
  
  /**
   * Null from provideFolioOpener throws NullPointerException.
   */
  public static FolioOpener provideNonNull(AppModule module) {
    return Preconditions.checkNotNull(module.provideFolioOpener(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
