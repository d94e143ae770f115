/*
 * Exposes the TableOfContentsView from AppModule.provideTableOfContents as a Dagger Factory; get()
 * reads the module field and hands it to provideNonNull.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.readers.toc.TableOfContentsView;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ReaderDataFactory
    implements Factory<TableOfContentsView> {
  private AppModule module;
  
  @Override
  public TableOfContentsView get()
  {
    return provideNonNull(module);
  }
  
  public static TableOfContentsView provideNonNull(AppModule module) {
    // Null from provideTableOfContents throws NullPointerException.
    return Preconditions.checkNotNull(module.provideTableOfContents(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
