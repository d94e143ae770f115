/*
 * The constructor installs a GridLayoutManager on the view, with a span lookup that asks the
 * wrapped adapter for each item. It then mirrors the wrapped adapter's change notifications onto
 * this adapter. View creation, binding, view types and count pass straight through, so the wrapper
 * holds no data of its own. The column count is read once at construction, so a later
 * setRequestedColumnCount does not change this layout.
 */
package com.ralsavia.paperlitsp.presentation.view.component.recyclerviewasymmetric;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Shows an {@link AsymmetricAdapter} in an {@link AsymmetricRecyclerView}: it hands on views and
 * data changes to the wrapped adapter and lays the list out as a grid of the view's column count,
 * each item taking its item's column span (at most the whole row).
 */
public class AsymmetricAdapterWrapper<T extends AsymmetricAdapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final T wrappedAdapter;

    public AsymmetricAdapterWrapper(Context context, AsymmetricRecyclerView recyclerView, T adapter) {
        this.wrappedAdapter = adapter;
        final int columns = recyclerView.getRequestedColumnCount();
        GridLayoutManager layoutManager = new GridLayoutManager(context, columns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                AsymmetricItem item = wrappedAdapter.getAsymmetricItem(position);
                // A null item counts as one column. The span is clamped to 1..columns, so span 3
                // in a 2-column grid gives 2 and span 0 gives 1.
                int span = item != null ? item.getColumnSpan() : 1;
                return Math.max(1, Math.min(span, columns));
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Without this forwarding, changes in the wrapped adapter would never reach the
        // RecyclerView, which observes only the wrapper.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is reported as a full data change rather than a move, so the view rebinds
                // everything instead of animating the moved range.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        wrappedAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount();
    }
}
