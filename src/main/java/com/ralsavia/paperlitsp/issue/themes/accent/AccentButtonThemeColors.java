/*
 * Supplies button color resource ids for the accent layout on top of FullThemeColorsBase: slots A,
 * C and D use secondary_tint_color_1, F and K the accent background, H the secondary background,
 * and L and M the accent tint. Slots not overridden keep the base class values.
 */
package com.ralsavia.paperlitsp.issue.themes.accent;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.issue.panels.colors.FullThemeColorsBase;

/**
 * Button custom colors applied for accent layout style
 *
 */
public final class AccentButtonThemeColors extends FullThemeColorsBase {

    private final int secondaryTintColor = R.color.secondary_tint_color_1;
    private final int secondaryTintColor2 = R.color.secondary_tint_color_1;
    private final int secondaryTintColor3 = R.color.secondary_tint_color_1;
    /**
     * Holds the same resource as accentBackgroundColor2; separate fields let slots F and K be
     * changed independently.
     */
    private final int accentBackgroundColor = R.color.accent_background_color_1;
    private final int secondaryBackgroundColor = R.color.secondary_background_color_1;
    private final int accentBackgroundColor2 = R.color.accent_background_color_1;
    private final int accentTintColor = R.color.accent_tint_color_1;
    private final int accentTintColor2 = R.color.accent_tint_color_1;

    public AccentButtonThemeColors() {
    }

    @Override
    public int getBackgroundColorRes(final int colorIndex) {
        // colorIndex is ignored, and the id returned is the same one that slot H gives.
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
    public int getColorSlotDRes() {
        return secondaryTintColor3;
    }

    @Override
    public int getColorSlotFRes() {
        return accentBackgroundColor;
    }

    @Override
    public int getColorSlotHRes() {
        return secondaryBackgroundColor;
    }

    @Override
    public int getColorSlotKRes() {
        return accentBackgroundColor2;
    }

    @Override
    public int getColorSlotLRes() {
        return accentTintColor;
    }

    @Override
    public int getColorSlotMRes() {
        return accentTintColor2;
    }
}
