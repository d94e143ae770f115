package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.util.FontManager;

/**
 * The setter names differ from the fields: setPresenter fills fontProvider and setConfiguration
 * fills themeManager.
 */
public final class FeedDetailsFragmentInjector {

    public static void setPresenter(FeedDetailsFragment target, FontManager value) {
        target.fontProvider = value;
    }

    public static void setConfiguration(FeedDetailsFragment target, ConfigItemsView value) {
        target.themeManager = value;
    }
}
