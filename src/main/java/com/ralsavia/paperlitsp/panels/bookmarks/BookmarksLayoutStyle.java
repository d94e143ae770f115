package com.ralsavia.paperlitsp.panels.bookmarks;

import android.support.annotation.ColorRes;

/**
 * Adds support for styling bookmarks
 */

public interface BookmarksLayoutStyle {

    /**
     * Must be a ColorResourceMap key for configuration to override it; otherwise key 0 is used.
     */
    @ColorRes
    int getBackgroundColorRes();

    @ColorRes
    int getTintColorRes();
}
