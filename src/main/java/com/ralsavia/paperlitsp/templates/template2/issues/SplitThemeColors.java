/*
 * Alternates row backgrounds by the parity of colorIndex and uses the secondary tints for the
 * issue name and description text.
 */
package com.ralsavia.paperlitsp.templates.template2.issues;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.issue.panels.colors.ThemeColorsBase;

/**
 * Colours of the split issue list (template 2): even and odd rows alternate backgrounds.
 */
public final class SplitThemeColors extends ThemeColorsBase {

    @Override
    public int getBackgroundColorRes(final int colorIndex) {
        // Example: indexes 0 and 2 give secondary_background_color_1, while 1 and 3 give
        // secondary_background_color_2. A negative odd index leaves a remainder of -1, which is
        // not 0, so it also takes color_2.
        return colorIndex % 2 == 0 ? R.color.secondary_background_color_1 : R.color.secondary_background_color_2;
    }

    @Override
    public int getColorSlotCRes() {
        return R.color.secondary_tint_color_1;
    }

    @Override
    public int getColorSlotERes() {
        return R.color.secondary_tint_color_2;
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
