/*
 * Holds the grid settings that AsymmetricAdapterWrapper reads: a column count, 2 by default, and a
 * horizontal spacing applied as left and right padding.
 */
package com.ralsavia.paperlitsp.presentation.view.component.recyclerviewasymmetric;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView laid out as a grid of the requested column count, in which each item of an
 * {@link AsymmetricAdapterWrapper} takes the columns its {@link AsymmetricItem} asks for.
 */
public class AsymmetricRecyclerView extends RecyclerView {

    private int requestedColumnCount = 2;
    private int requestedHorizontalSpacing;

    public AsymmetricRecyclerView(Context context) {
        this(context, null);
    }

    public AsymmetricRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsymmetricRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRequestedColumnCount(int columnCount) {
        // Values below 1 become 1, so the grid always has at least one column. The wrapper reads
        // this value only in its constructor.
        requestedColumnCount = Math.max(1, columnCount);
    }

    public int getRequestedColumnCount() {
        return requestedColumnCount;
    }

    public void setRequestedHorizontalSpacing(int spacing) {
        requestedHorizontalSpacing = spacing;
        // The spacing replaces the left and right padding and keeps the top and bottom; the field
        // itself only records the value.
        setPadding(spacing, getPaddingTop(), spacing, getPaddingBottom());
    }

    public int getRequestedHorizontalSpacing() {
        return requestedHorizontalSpacing;
    }
}
