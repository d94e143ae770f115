package com.ralsavia.paperlitsp.issue.actions.basic;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.issue.panels.colors.ThemeColorsBase;

/**
 * Custom colors for the basic layout.
 *
 */
public final class BasicThemeColors extends ThemeColorsBase {

    // Never assigned, so these slots resolve to 0
    private int colorSlotC;
    private int colorSlotD;
    private final int primaryTintColor = R.color.primary_tint_color_1;
    private final int primaryTintColorCopy = R.color.primary_tint_color_1;
    private final int accentTintColor = R.color.accent_tint_color_1;
    private final int accentBackgroundColor = R.color.accent_background_color_1;
    private final int primaryTintColorAlt = R.color.primary_tint_color_1;
    private final int primaryTintColorAlt2 = R.color.primary_tint_color_1;

    public BasicThemeColors() {
    }

    @Override
    public int getBackgroundColorRes(final int colorIndex) {
        // Index 0 gives primary_background_color_2; any other index, such as 1 or -1, gives
        // primary_background_color_1.
        if (colorIndex == 0) {
            return R.color.primary_background_color_2;
        }
        return R.color.primary_background_color_1;
    }

    @Override
    public int getColorSlotCRes() {
        return primaryTintColor;
    }

    @Override
    public int getColorSlotERes() {
        return primaryTintColorCopy;
    }

    @Override
    public int getColorSlotGRes() {
        // Slot G reads colorSlotC and slot H reads colorSlotD, so both return 0.
        return colorSlotC;
    }

    @Override
    public int getColorSlotHRes() {
        return colorSlotD;
    }

    @Override
    public int getColorSlotIRes() {
        return accentTintColor;
    }

    @Override
    public int getColorSlotJRes() {
        return accentBackgroundColor;
    }

    @Override
    public int getColorSlotMRes() {
        return primaryTintColorAlt;
    }

    @Override
    public int getColorSlotNRes() {
        return primaryTintColorAlt2;
    }
}
