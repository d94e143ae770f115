/*
 * Lets holders ask the adapter for the check icon, the dim color and the cover width, which the
 * adapter works out once.
 */
package com.ralsavia.reader.fragment.archive.adapter;

import android.graphics.drawable.Drawable;

public interface ArchiveAdapterHost {

    Drawable getCheckIcon();
    int getDimColor();
    int getImageWidth();
}
