/*
 * A SeekBar whose progress is a 0-based page index: show sets the range from a page count and the
 * position, then makes the bar visible, and hide takes it out of the layout.
 */
package com.ralsavia.readers.ui.scrubber;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

/**
 * The page scrubber: a slider over the pages of the issue, one step a page (0-based).
 */
public class ScrubberController extends SeekBar {

    public ScrubberController(Context context) {
        super(context);
    }

    /** Shows the slider over pageCount pages, at the given 0-based position. */
    public void show(int position, int pageCount) {
        // The top step is the last page index, so 10 pages give max 9, and 0 or 1 page both give
        // max 0, so the range is never negative.
        setMax(Math.max(pageCount - 1, 0));
        setProgress(position);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
