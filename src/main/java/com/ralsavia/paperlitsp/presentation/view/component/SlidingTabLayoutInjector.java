/*
 * Static setters that each store one value into a package-private field of a SlidingTabLayout,
 * with no checks; a null value is stored as it is.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;

/**
 * Sets the tab bar's configuration, its template styles and its icon loader.
 */
public final class SlidingTabLayoutInjector {

    public static void setConfigItems(SlidingTabLayout target, ConfigItemsView value) {
        target.configItems = value;
    }

    public static void setLayoutProvider(SlidingTabLayout target, ListLayoutProvider value) {
        target.layoutProvider = value;
    }

    public static void setDrawableLoader(SlidingTabLayout target, BitmapDrawableLoader value) {
        target.drawableLoader = value;
    }
}
