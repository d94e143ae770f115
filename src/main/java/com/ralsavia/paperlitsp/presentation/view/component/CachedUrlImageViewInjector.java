/*
 * Static setters that write an ImageLoader and a ConfigItemsView straight into the package-visible
 * imageLoader and configuration fields of a CachedUrlImageView, with no checks.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.bitmapcache.ImageLoader;

public final class CachedUrlImageViewInjector {
  public static void setImageLoader(CachedUrlImageView injectable, ImageLoader imageLoader) {
    injectable.imageLoader = imageLoader;
  }

  public static void setConfiguration(CachedUrlImageView injectable, ConfigItemsView configuration) {
    injectable.configuration = configuration;
  }
}
