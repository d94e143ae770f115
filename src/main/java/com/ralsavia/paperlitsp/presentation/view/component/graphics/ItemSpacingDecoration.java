/*
 * Gives every RecyclerView item the same bottom gap in pixels and leaves the other three sides
 * unchanged.
 */
package com.ralsavia.paperlitsp.presentation.view.component.graphics;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration
{
    private final int bottomSpacing;

    public ItemSpacingDecoration(int bottomSpacing)
    {
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // Set for every item, including the last, so the list also ends with one gap below it.
        outRect.bottom = bottomSpacing;
    }
}
