/*
 * Contract through which LoadMoreAdapter gets holders, binds items and adds or removes the loading
 * entry; a null from getItem marks that position as the loading entry.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralsavia.paperlitsp.presentation.view.component.recyclerviewpager.RecyclerPagerAdapter;

public interface ItemFactory {
    RecyclerPagerAdapter.PageHolder createPagerHolder(LayoutInflater inflater, ViewGroup parent);

    RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    void bindItemHolder(RecyclerView.ViewHolder holder, int position);

    Object getItem(int position);

    void addLoadingItem();

    /**
     * Receives the index that LoadMoreAdapter recorded when the loading item was added.
     */
    void removeLoadingItem(int position);
}
