/*
 * Paints every archive row with one secondary background whatever colorIndex is and sets only the
 * issue name and description text slots. The slots it does not override come from
 * ExtendedThemeColorsBase.
 */
package com.ralsavia.paperlitsp.templates.template7.archive;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.issue.panels.colors.ExtendedThemeColorsBase;

/**
 * Archive colours of templates 7 and 8, on the secondary palette.
 */
public final class SecondaryArchiveThemeColors extends ExtendedThemeColorsBase {

    @Override
    public int getBackgroundColorRes(final int colorIndex) {
        return R.color.secondary_background_color_1;
    }

    @Override
    public int getColorSlotCRes() {
        return R.color.secondary_tint_color_1;
    }

    @Override
    public int getColorSlotERes() {
        return R.color.secondary_tint_color_2;
    }
}
