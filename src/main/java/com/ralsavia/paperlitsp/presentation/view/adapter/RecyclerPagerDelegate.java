/*
 * Target that adapters hand view-type, holder creation and binding calls to, with plain view
 * holders or pager page holders, plus the ItemCallbacks lifecycle.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralsavia.paperlitsp.presentation.view.component.recyclerviewpager.RecyclerPagerAdapter;

public interface RecyclerPagerDelegate extends ItemCallbacks {
    int getItemViewType(int position);

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType);

    void bindViewHolder(RecyclerView.ViewHolder pageHolder, int position);

    RecyclerPagerAdapter.PageHolder createPageHolder(ViewGroup parent, int viewType);
}
