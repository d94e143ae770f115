/*
 * Dagger factory that builds a new DeepLinkHandler on each get(). It takes the UrlOpenHandler from
 * the provider at that moment, so each handler receives whatever instance the provider returns
 * then.
 */
package com.ralsavia.paperlitsp.app;

import dagger.internal.Factory;
import com.ralsavia.reader.callbacks.UrlOpenHandler;
import javax.inject.Provider;

/**
 * Factory creating {@link DeepLinkHandler} instances.
 */
public final class DeepLinkHandlerFactory implements Factory<DeepLinkHandler> {
  private final Provider<UrlOpenHandler> readerProvider;

  public DeepLinkHandlerFactory(Provider<UrlOpenHandler> readerProvider) {
    this.readerProvider = readerProvider;
  }

  @Override
  public DeepLinkHandler get() {
    return new DeepLinkHandler(
        readerProvider.get()
        );
  }

  /**
   * Static creation path, equivalent to calling the constructor.
   */
  public static DeepLinkHandlerFactory newInstance(Provider<UrlOpenHandler> readerProvider) {
    return new DeepLinkHandlerFactory(readerProvider);
  }
}
