package com.ralsavia.paperlitsp.panels.archive;

import android.support.annotation.ColorRes;
import android.widget.LinearLayout;

/**
 * Helps to customize the layout and colors of the archive panel.
 */

public interface ArchiveLayoutStyle {

    /**
     * Each resource here must be a key in ColorResourceMap for runtime configuration to reach it.
     */
    @ColorRes
    int getBackgroundColorRes();

    @ColorRes
    public int getTintColorRes();

    /**
     * Called with the value of the is_phone boolean resource.
     */
    public LinearLayout.LayoutParams getListLayoutParams(boolean isPhone);

}
