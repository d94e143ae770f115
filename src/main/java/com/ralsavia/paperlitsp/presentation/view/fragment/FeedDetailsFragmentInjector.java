package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.util.FontManager;

/**
 * Each setter is named after its field: setFontProvider fills fontProvider and setThemeManager
 * fills themeManager.
 */
public final class FeedDetailsFragmentInjector {

    public static void setFontProvider(FeedDetailsFragment target, FontManager value) {
        target.fontProvider = value;
    }

    public static void setThemeManager(FeedDetailsFragment target, ConfigItemsView value) {
        target.themeManager = value;
    }
}
