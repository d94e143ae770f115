/*
 * Supplies button color resource ids for the secondary layout on top of ExtendedThemeColorsBase:
 * slots A and C use secondary_tint_color_1, F the accent background, and H the secondary
 * background. Other slots keep the base class values.
 */
package com.ralsavia.paperlitsp.issue.themes.secondary;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.issue.panels.colors.ExtendedThemeColorsBase;

/**
 * Button custom colors applied for secondary layout style
 *
 */
public final class SecondaryButtonThemeColors extends ExtendedThemeColorsBase {

    private final int secondaryTintColor = R.color.secondary_tint_color_1;
    private final int secondaryTintColor2 = R.color.secondary_tint_color_1;
    private final int accentBackgroundColor = R.color.accent_background_color_1;
    private final int secondaryBackgroundColor = R.color.secondary_background_color_1;

    public SecondaryButtonThemeColors() {
    }

    /**
     * colorIndex is unused, so every index returns the same resource as slot H.
     */
    @Override
    public int getBackgroundColorRes(final int colorIndex) {
        return R.color.secondary_background_color_1;
    }

    @Override
    public int getColorSlotARes() {
        return secondaryTintColor;
    }

    @Override
    public int getColorSlotCRes() {
        return secondaryTintColor2;
    }

    @Override
    public int getColorSlotFRes() {
        return accentBackgroundColor;
    }

    @Override
    public int getColorSlotHRes() {
        return secondaryBackgroundColor;
    }
}
