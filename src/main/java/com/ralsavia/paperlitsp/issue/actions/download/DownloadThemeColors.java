package com.ralsavia.paperlitsp.issue.actions.download;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.issue.panels.colors.ThemeColorsBase;

/**
 * Custom colors for the download layout.
 *
 */
public final class DownloadThemeColors extends ThemeColorsBase {

    // Never assigned, so these slots resolve to 0
    private int colorSlotD;
    private int colorSlotE;
    private int colorSlotK;
    private final int secondaryTintColor = R.color.secondary_tint_color_1;
    private final int secondaryTintColor2 = R.color.secondary_tint_color_1;
    private final int secondaryTintColor3 = R.color.secondary_tint_color_1;
    private final int accentTintColor = R.color.accent_tint_color_1;
    private final int accentBackgroundColor = R.color.accent_background_color_1;
    private final int accentBackgroundColor2 = R.color.accent_background_color_1;
    private final int primaryTintColor = R.color.primary_tint_color_2;
    private final int primaryTintColor2 = R.color.primary_tint_color_2;

    public DownloadThemeColors() {
    }

    @Override
    public int getBackgroundColorRes(final int colorIndex) {
        // colorIndex is ignored, so every index gives primary_background_color_3.
        return R.color.primary_background_color_3;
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
        // Reads colorSlotD, whose letter does not match the slot, so slot G returns 0.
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
        return accentBackgroundColor;
    }

    @Override
    public int getColorSlotKRes() {
        return accentBackgroundColor2;
    }

    @Override
    public int getColorSlotLRes() {
        return primaryTintColor;
    }

    @Override
    public int getColorSlotMRes() {
        return primaryTintColor2;
    }

    @Override
    public int getColorSlotNRes() {
        // Slot N reads colorSlotK and returns 0, while slot K itself returns the accent
        // background.
        return colorSlotK;
    }
}
