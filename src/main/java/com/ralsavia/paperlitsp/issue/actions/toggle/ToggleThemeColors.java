package com.ralsavia.paperlitsp.issue.actions.toggle;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.issue.panels.colors.ThemeColorsBase;

/**
 * Custom colors for the toggle layout style.
 * 
 */
public final class ToggleThemeColors extends ThemeColorsBase {

    // Never assigned, so these slots resolve to 0
    private int colorSlotD;
    private int colorSlotE;
    private int colorSlotG;
    private int colorSlotH;
    private int colorSlotK;
    private final int secondaryTintColor = R.color.secondary_tint_color_1;
    private final int secondaryTintColor2 = R.color.secondary_tint_color_1;
    private final int secondaryTintColor3 = R.color.secondary_tint_color_1;
    private final int accentTintColor = R.color.accent_tint_color_1;
    private final int accentBackgroundColor = R.color.accent_background_color_1;
    private final int accentTintColor2 = R.color.accent_tint_color_1;

    public ToggleThemeColors() {
    }

    @Override
    public int getBackgroundColorRes(final int colorIndex) {
        // No background color defined
        return 0;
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
    public int getColorSlotERes() {
        return secondaryTintColor3;
    }

    @Override
    public int getColorSlotGRes() {
        return colorSlotD;
    }

    @Override
    public int getColorSlotHRes() {
        return colorSlotE;
    }

    @Override
    public int getColorSlotIRes() {
        return accentTintColor;
    }

    @Override
    public int getColorSlotJRes() {
        // Slot J reads colorSlotG; slot and field letters do not match, so check the field name
        // when changing a slot.
        return colorSlotG;
    }

    @Override
    public int getColorSlotKRes() {
        // Reads accentBackgroundColor rather than colorSlotK, which makes K the only slot with the
        // accent background.
        return accentBackgroundColor;
    }

    @Override
    public int getColorSlotLRes() {
        return colorSlotH;
    }

    @Override
    public int getColorSlotMRes() {
        return accentTintColor2;
    }

    @Override
    public int getColorSlotNRes() {
        return colorSlotK;
    }
}
