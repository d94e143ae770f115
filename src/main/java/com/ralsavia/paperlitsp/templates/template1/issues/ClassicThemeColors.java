/*
 * Gives every row the same primary background whatever colorIndex is, colours the issue name and
 * description text (slots C and E) alike, and uses the accent pair for the action button's text
 * and background.
 */
package com.ralsavia.paperlitsp.templates.template1.issues;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.issue.panels.colors.ThemeColorsBase;

/**
 * Colours of the classic issue list (template 1, and the default for unknown templates).
 */
public final class ClassicThemeColors extends ThemeColorsBase {

    @Override
    public int getBackgroundColorRes(final int colorIndex) {
        return R.color.primary_background_color_1;
    }

    @Override
    public int getColorSlotCRes() {
        return R.color.primary_tint_color_1;
    }

    @Override
    public int getColorSlotERes() {
        return R.color.primary_tint_color_1;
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
