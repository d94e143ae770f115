/*
 * Paging comes only from a PagerSnapHelper attached in the three-argument constructor, which the
 * other two constructors reach by chaining.
 */
package com.ralsavia.paperlitsp.presentation.view.component.recyclerviewpager;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that pages: after a scroll or fling it settles with one item centred.
 */
public class RecyclerViewPager extends RecyclerView {

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The helper installs itself as the fling listener, so setting another OnFlingListener
        // later would replace its fling snapping.
        new PagerSnapHelper().attachToRecyclerView(this);
    }
}
