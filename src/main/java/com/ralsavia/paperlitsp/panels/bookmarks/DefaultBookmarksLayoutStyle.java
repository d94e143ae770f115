/*
 * Default bookmarks style using the same primary background and tint colors as the default archive
 * style.
 */
package com.ralsavia.paperlitsp.panels.bookmarks;

import com.ralsavia.paperlitsp.R;

public class DefaultBookmarksLayoutStyle implements BookmarksLayoutStyle {

    @Override
    public int getBackgroundColorRes() {
        return R.color.primary_background_color_1;
    }

    @Override
    public int getTintColorRes() {
        return R.color.primary_tint_color_1;
    }
}
