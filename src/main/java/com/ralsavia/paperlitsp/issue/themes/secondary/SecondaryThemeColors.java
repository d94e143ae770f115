/*
 * Archive layout style that keeps DefaultArchiveLayoutStyle's behavior but returns the secondary
 * background and secondary tint color resources instead.
 */
package com.ralsavia.paperlitsp.issue.themes.secondary;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.panels.archive.DefaultArchiveLayoutStyle;

/**
 * Archive layout style using the secondary colors.
 *
 */
public class SecondaryThemeColors extends DefaultArchiveLayoutStyle {

    public SecondaryThemeColors() {
    }

    @Override
    public int getBackgroundColorRes() {
        return R.color.secondary_background_color_1;
    }

    @Override
    public int getTintColorRes() {
        return R.color.secondary_tint_color_1;
    }
}
