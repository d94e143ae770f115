/*
 * Ties each page's fragment to its holder's lifetime. Binding asks the subclass for a fragment,
 * passing any state saved for that position. The fragment is committed at once if the container is
 * in a window, otherwise when it attaches. Recycling saves the state under the position, removes
 * the fragment and calls destroyItem. Saved states are keyed by position, so after inserts or
 * moves they follow positions, not items.
 */
package com.ralsavia.paperlitsp.presentation.view.component.recyclerviewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * RecyclerView adapter that shows one fragment per page: each page holder is a container the
 * item's fragment is added to when bound, and removed from, with its state kept, when recycled.
 */
public abstract class RecyclerPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final FragmentManager fragmentManager;
    /**
     * An entry is overwritten each time the page at that position is recycled while its fragment
     * is added.
     */
    private final SparseArray<Fragment.SavedState> savedStates = new SparseArray<>();

    public RecyclerPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** The fragment of the page at position, restored from state when it was shown before. */
    public abstract Fragment createItem(int position, Fragment.SavedState state);

    /** Called after the page's fragment has been removed. */
    public abstract void destroyItem(int position, Fragment fragment);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPageHolder(parent, viewType);
    }

    /** A page holder around an empty container for the page's fragment. */
    public PageHolder createPageHolder(ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Fragment transactions target the container by id, so each container gets a distinct
        // generated id. Without an id, binding skips the holder.
        container.setId(View.generateViewId());
        return new PageHolder(container);
    }

    /** A page holder around a view that hosts no fragment. */
    public PageHolder createPagerHolder(View view) {
        // Binding attaches a fragment only to a FrameLayout that has an id; for any other view the
        // holder is left without a fragment.
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PageHolder) {
            onBindViewHolder((PageHolder) holder, position);
        }
    }

    public void onBindViewHolder(PageHolder holder, int position) {
        if (!(holder.itemView instanceof FrameLayout) || holder.itemView.getId() == View.NO_ID) {
            return;
        }
        // For a position that was never recycled, savedStates.get returns null, so the fragment
        // starts fresh.
        Fragment fragment = createItem(position, savedStates.get(position));
        if (fragment != null) {
            holder.fragment = fragment;
            holder.position = position;
            // A detached container cannot take the fragment yet, so the commit waits for
            // onViewAttachedToWindow.
            if (ViewCompat.isAttachedToWindow(holder.itemView)) {
                // commitNow runs synchronously, so the fragment is added before binding returns.
                // Allowing state loss lets this run even after the host's state is saved.
                fragmentManager.beginTransaction().replace(holder.itemView.getId(), fragment).commitNowAllowingStateLoss();
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only a fragment set at bind time and not yet added is committed, so a page re-attached
        // without recycling is not added twice.
        if (holder instanceof PageHolder && ((PageHolder) holder).fragment != null
                && !((PageHolder) holder).fragment.isAdded()) {
            fragmentManager.beginTransaction().replace(holder.itemView.getId(), ((PageHolder) holder).fragment).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof PageHolder && ((PageHolder) holder).fragment != null) {
            PageHolder page = (PageHolder) holder;
            Fragment fragment = page.fragment;
            page.fragment = null;
            // State is saved and the fragment removed only if it was added. A fragment that was
            // bound but never attached is just passed to destroyItem.
            if (fragment.isAdded()) {
                savedStates.put(page.position, fragmentManager.saveFragmentInstanceState(fragment));
                fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
            }
            destroyItem(page.position, fragment);
        }
        super.onViewRecycled(holder);
    }

    public static class PageHolder extends RecyclerView.ViewHolder {

        Fragment fragment;
        int position = RecyclerView.NO_POSITION;

        public PageHolder(View itemView) {
            super(itemView);
        }
    }
}
