/*
 * Adapts AppModule.provideIssueStatusUpdater to Dagger's Factory interface; get() delegates to the
 * static provideNonNull, which other code can also call with just a module.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies an IssueStatusUpdater from module.provideIssueStatusUpdater on each get().
 */
public final class SettingsFactory
    implements Factory<IssueStatusUpdater> {
  private final AppModule module;
  
  public SettingsFactory(AppModule module) {
    this.module = module;
  }
  
  @Override
  public IssueStatusUpdater get()
  {
    return provideNonNull(module);
  }
  
  public static SettingsFactory create(AppModule module) {
    return new SettingsFactory(module);
  }
  
  public static IssueStatusUpdater provideNonNull(AppModule module) {
    // A null IssueStatusUpdater throws NullPointerException with this message instead of being
    // returned.
    return Preconditions.checkNotNull(module.provideIssueStatusUpdater(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
