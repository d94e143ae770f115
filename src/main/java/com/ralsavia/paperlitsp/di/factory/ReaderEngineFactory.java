/*
 * Adapts AppModule.provideTaskDispatcher to Dagger's Factory interface so a TaskDispatcher can be
 * injected, with no provider dependencies.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.reader.executor.TaskDispatcher;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies a TaskDispatcher from module.provideTaskDispatcher; each get() calls the module again.
 */
public final class ReaderEngineFactory
    implements Factory<TaskDispatcher> {
  private final AppModule module;
  
  public ReaderEngineFactory(AppModule module) {
    this.module = module;
  }
  
  @Override
  public TaskDispatcher get()
  {
    return provideNonNull(module);
  }
  
  /**
   * Same as calling the constructor.
   */
  public static ReaderEngineFactory create(AppModule module) {
    return new ReaderEngineFactory(module);
  }
  
  public static TaskDispatcher provideNonNull(AppModule module) {
    // A null TaskDispatcher throws NullPointerException with this message, so callers of get()
    // never receive null.
    return Preconditions.checkNotNull(module.provideTaskDispatcher(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
