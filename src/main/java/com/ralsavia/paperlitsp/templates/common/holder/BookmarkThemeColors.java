/*
 * Gives every row one background and uses the same tint for the issue name text (slot C) and the
 * table of contents button (slot L); all other slots stay 0.
 */
package com.ralsavia.paperlitsp.templates.common.holder;

import com.ralsavia.paperlitsp.R;

/**
 * Default colours of the bookmark (cover) holders.
 */
public class BookmarkThemeColors extends IssueThemeColors {

    @Override
    public int getBackgroundColorRes(int colorIndex) {
        return R.color.primary_background_color_3;
    }

    @Override
    public int getColorSlotCRes() {
        return R.color.primary_tint_color_2;
    }

    @Override
    public int getColorSlotLRes() {
        return R.color.primary_tint_color_2;
    }
}
