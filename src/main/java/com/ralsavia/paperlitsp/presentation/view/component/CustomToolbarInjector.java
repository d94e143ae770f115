/*
 * Static setters that each write one dependency straight into a package-visible CustomToolbar
 * field: the image loader, the configuration, the drawable loader, the list layout host and the
 * page controller. Each setter only assigns. A later call replaces the earlier value, and a null
 * argument is stored as is.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.bitmapcache.ImageLoader;
import com.ralsavia.reader.model.PageController;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;

public final class CustomToolbarInjector {
  public static void setImageLoader(CustomToolbar injectable, ImageLoader imageLoader) {
    injectable.imageLoader = imageLoader;
  }

  public static void setConfiguration(CustomToolbar injectable, ConfigItemsView configuration) {
    injectable.configuration = configuration;
  }

  public static void setDrawableFactory(CustomToolbar injectable, BitmapDrawableLoader drawableFactory) {
    injectable.drawableFactory = drawableFactory;
  }

  public static void setHost(CustomToolbar injectable, ListLayoutProvider host) {
    injectable.host = host;
  }

  public static void setPageController(CustomToolbar injectable, PageController model) {
    injectable.pageController = model;
  }
}
