/*
 * Builds BitmapLruCache instances through Dagger's Factory interface, taking the application, page
 * cache and thumbnail executor from their providers. Each get call reads the providers at that
 * moment and creates a new cache, so sharing one cache depends on how this factory is scoped.
 * create is a static shortcut for the constructor.
 */
package com.ralsavia.paperlitsp.bitmapcache;

import com.ralsavia.paperlitsp.SPApplication;
import com.ralsavia.paperlitsp.business.thumbnail.ThumbnailExecutor;
import com.ralsavia.reader.download.cache.PageCache;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class BitmapLruCache_Factory implements Factory<BitmapLruCache> {
  private final Provider<SPApplication> applicationProvider;

  private final Provider<PageCache> downloaderProvider;

  private final Provider<ThumbnailExecutor> imageQueueProvider;

  public BitmapLruCache_Factory(
      Provider<SPApplication> applicationProvider,
      Provider<PageCache> downloaderProvider,
      Provider<ThumbnailExecutor> imageQueueProvider) {
    this.applicationProvider = applicationProvider;
    this.downloaderProvider = downloaderProvider;
    this.imageQueueProvider = imageQueueProvider;
  }

  @Override
  public BitmapLruCache get() {
    // Provider order must match the cache constructor: application, page cache, then executor.
    return new BitmapLruCache(
        applicationProvider.get(), downloaderProvider.get(), imageQueueProvider.get());
  }

  public static BitmapLruCache_Factory create(
      Provider<SPApplication> applicationProvider,
      Provider<PageCache> downloaderProvider,
      Provider<ThumbnailExecutor> imageQueueProvider) {
    return new BitmapLruCache_Factory(applicationProvider, downloaderProvider, imageQueueProvider);
  }
}
