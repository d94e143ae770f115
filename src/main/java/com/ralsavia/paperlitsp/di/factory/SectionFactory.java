package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.util.NativeHomeView;
import com.ralsavia.paperlitsp.util.SecondLevelHandler;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a NativeHomeView by handing a fresh SecondLevelHandler to module.bindNativeHomeView on
 * every get().
 */
public final class SectionFactory
    implements Factory<NativeHomeView> {
  private final AppModule module;
  private final Provider<SecondLevelHandler> provider;

  public SectionFactory(AppModule module, Provider<SecondLevelHandler> provider) {
    this.module = module;
    this.provider = provider;
  }
  
  @Override
  public NativeHomeView get()
  {
    // provider.get() runs first, so a failure building the handler surfaces here before the module
    // is called.
    return provideNonNull(module, provider.get());
  }
  
  public static SectionFactory create(AppModule module, Provider<SecondLevelHandler> provider)
  {
    return new SectionFactory(module, provider);
  }
  
  /**
   * Throws NullPointerException with the given message if bindNativeHomeView returns null, so
   * callers never see null.
   */
  public static NativeHomeView provideNonNull(AppModule module, SecondLevelHandler secondLevelHandler) {
    return Preconditions.checkNotNull(module.bindNativeHomeView(secondLevelHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
