/*
 * Bookmarks layout style that keeps DefaultBookmarksLayoutStyle's behavior but returns the
 * secondary background and secondary tint color resources.
 */
package com.ralsavia.paperlitsp.issue.themes.accent;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.panels.bookmarks.DefaultBookmarksLayoutStyle;

/**
 * Bookmarks layout style using the secondary colors.
 *
 */
public final class AccentThemeColors extends DefaultBookmarksLayoutStyle {

    public AccentThemeColors() {
    }

    @Override
    public int getBackgroundColorRes() {
        return R.color.secondary_background_color_1;
    }

    @Override
    public int getTintColorRes() {
        return R.color.secondary_tint_color_1;
    }
}
