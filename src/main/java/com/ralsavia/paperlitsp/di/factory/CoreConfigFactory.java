/*
 * Exposes the FontManager from AppModule.provideFontManager as a Dagger Factory; no other
 * dependency is involved, and each get() invokes the module again.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitcore.util.FontManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreConfigFactory
    implements Factory<FontManager> {
  private final AppModule module;
  
  public CoreConfigFactory(AppModule module) {
    this.module = module;
  }
  
  @Override
  public FontManager get()
  {
    return provideNonNull(module);
  }
  
  public static CoreConfigFactory create(AppModule module) {
    return new CoreConfigFactory(module);
  }
  
  public static FontManager provideNonNull(AppModule module) {
    // Null from provideFontManager is thrown as NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideFontManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
