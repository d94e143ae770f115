package com.ralsavia.paperlitsp.app;

import b.a.b_2;
import com.ralsavia.reader.callbacks.UrlOpenHandler;

/**
 * Factory creating {@link DeepLinkHandler} instances.
 */
public final class DeepLinkHandlerFactory implements b_2<DeepLinkHandler> {
  private final javax.a.a_2<UrlOpenHandler> readerProvider;

  public DeepLinkHandlerFactory(javax.a.a_2<UrlOpenHandler> readerProvider) {
    this.readerProvider = readerProvider;
  }

  @Override
  public DeepLinkHandler b() {
    return new DeepLinkHandler(
        readerProvider.b()
        );
  }

  public static DeepLinkHandlerFactory newInstance(javax.a.a_2<UrlOpenHandler> readerProvider) {
    return new DeepLinkHandlerFactory(readerProvider);
  }
}
