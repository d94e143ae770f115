/*
 * Default archive style: the primary background and tint colors, and a list that fills its parent
 * in both directions.
 */
package com.ralsavia.paperlitsp.panels.archive;

import android.widget.LinearLayout;

import com.ralsavia.paperlitsp.R;

/**
 * Default layout values for the archive panel.
 */

public class DefaultArchiveLayoutStyle implements ArchiveLayoutStyle {

    /**
     * isPhone is ignored, so phones and tablets get the same params, and a new params object is
     * built on each call.
     */
    @Override
    public LinearLayout.LayoutParams getListLayoutParams(boolean isPhone) {
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        return listParams;
    }


    @Override
    public int getBackgroundColorRes() {
        return R.color.primary_background_color_1;
    }

    @Override
    public int getTintColorRes() {
        return R.color.primary_tint_color_1;
    }
}
