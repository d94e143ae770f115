/*
 * Lets a RecyclerView or pager adapter delegate holder creation and binding, and detects when
 * scrolling nears the end so the listener can load more. Position 0 is view type 2, positions with
 * a null item are the loading entry (type 0), and all others are type 1. start() appends a loading
 * entry and records its index, and stop() removes it and clears the loading flag. The flag blocks
 * further load requests until stop() runs.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.recyclerviewasymmetric.AsymmetricRecyclerView;
import com.ralsavia.paperlitsp.presentation.view.component.recyclerviewpager.RecyclerPagerAdapter;

class LoadMoreAdapter implements RecyclerPagerDelegate {
    /**
     * Changed to 1 on the first scroll event in an asymmetric list, and it stays 1 afterwards.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * Set when a load is requested and cleared only by stop(), so at most one request is in
     * flight.
     */
    private boolean loading;
    private RecyclerView recyclerView;
    private final LayoutInflater inflater;
    private RecyclerView.Adapter adapter;
    private ItemFactory itemFactory;
    private Callback loadMoreListener;
    /**
     * Zero means no loading entry is recorded, because stop() ignores index 0.
     */
    private int progressPosition;

    LoadMoreAdapter(Context context, RecyclerView recyclerView, ItemFactory itemFactory, RecyclerView.Adapter adapter) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.itemFactory = itemFactory;
        // The field initializer has already created scrollListener before the constructor body
        // runs, so the registered listener is never null.
        attachScrollListener(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 0 gives 2 even when its item is null, a non-null item at position 7
        // gives 1, and a null item gives 0 and the progress layout.
        return position == 0 ? 2 : (itemFactory.getItem(position) != null ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1 || viewType == 2) {
            holder = itemFactory.createViewHolder(inflater, parent, viewType);
        } else {
            View view = inflater.inflate(R.layout.adapter_progress, parent, false);
            holder = new LoadingViewHolder(view);
        }
        return holder;
    }

    @Override
    public RecyclerPagerAdapter.PageHolder createPageHolder(ViewGroup parent, int viewType) {
        RecyclerPagerAdapter.PageHolder holder;
        if (viewType == 1 || viewType == 2) {
            holder = itemFactory.createPagerHolder(inflater, parent);
        } else {
            View view = inflater.inflate(R.layout.adapter_progress, parent, false);
            // The pager path needs the wrapped adapter to be a RecyclerPagerAdapter, or this cast
            // throws.
            holder = ((RecyclerPagerAdapter) adapter).createPagerHolder(view);
        }
        return holder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof LoadingViewHolder)) {
            itemFactory.bindItemHolder(holder, position);
        }
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (LoadMoreAdapter.this.recyclerView instanceof AsymmetricRecyclerView) {
                // asymmetric layouts load more as soon as the last item is visible
                visibleThreshold = 1;
            }
            final RecyclerView.LayoutManager layoutManager = LoadMoreAdapter.this.recyclerView.getLayoutManager();
            totalItemCount = layoutManager.getItemCount();
            lastVisibleItem = findLastVisiblePosition(layoutManager);
            // Example: with 20 items, the last visible item at 15 and a threshold of 5, 20 <= 20
            // so a load starts. Scrolling up or left never triggers it.
            if (hasScrolled(dx, dy) && !loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                loading = true;
                if (loadMoreListener != null) {
                    loadMoreListener.onDone();
                }
            }
        }
    };

    private void attachScrollListener(final RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(scrollListener);
    }

    private boolean hasScrolled(int dx, int dy) {
        return dy > 0 || dx > 0;
    }

    private int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            // With any manager other than LinearLayoutManager, -1 means a load fires only when the
            // item count is at most the threshold minus 1.
            return -1;
        }
    }

    // Adds the loading item and notifies the adapter
    @Override
    public void start() {
        if (!(recyclerView instanceof AsymmetricRecyclerView)) {
            itemFactory.addLoadingItem();
            // store the index for removing the loading item later
            this.progressPosition = adapter.getItemCount() - 1;
            adapter.notifyDataSetChanged();
        }
    }

    // ensure to notify the adapter and reset load more
    @Override
    public void stop() {
        // The range check skips removal when the list has shrunk since start(). Asymmetric lists
        // never got a loading entry.
        if (!(recyclerView instanceof AsymmetricRecyclerView) && progressPosition > 0 && progressPosition < adapter.getItemCount()) {
            itemFactory.removeLoadingItem(progressPosition);
            progressPosition = 0;
            adapter.notifyDataSetChanged();
        }
        loading = false;
    }

    @Override
    public void setListener(Callback callback) {
        loadMoreListener = callback;
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        LoadingViewHolder(View view) {
            super(view);
        }

    }

}
