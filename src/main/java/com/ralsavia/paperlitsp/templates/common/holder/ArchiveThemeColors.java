/*
 * Supplies the archive colour slots: every row gets the same background whatever its index, four
 * text and button slots are set, and every other slot keeps the inherited 0, so ThemeColorsBinder
 * leaves those views untouched.
 */
package com.ralsavia.paperlitsp.templates.common.holder;

import com.ralsavia.paperlitsp.R;

/**
 * Default colours of the archive holders.
 */
public class ArchiveThemeColors extends IssueThemeColors {

    @Override
    public int getBackgroundColorRes(int colorIndex) {
        return R.color.primary_background_color_2;
    }

    @Override
    public int getColorSlotCRes() {
        return R.color.primary_tint_color_2;
    }

    @Override
    public int getColorSlotERes() {
        return R.color.primary_tint_color_3;
    }

    @Override
    public int getColorSlotIRes() {
        return R.color.accent_tint_color_1;
    }

    @Override
    public int getColorSlotJRes() {
        return R.color.accent_background_color_1;
    }
}
