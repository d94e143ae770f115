package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.reader.fragment.archive.ArchiveLayout;

/**
 * Layout callbacks for the archive list.
 */
class ArchiveCallbacks implements ArchiveLayout {

    /**
     * The presenter, position and activity are captured once, so every layout manager is built
     * from these same values.
     */
    private ListLayoutProvider presenter;
    private int position;
    private FragmentActivity activity;

    /**
     * Constructor for callback instance.
     *
     * @param presenter a reference to the underlying presenter.
     * @param position the position used to build the layout manager.
     * @param activity the activity hosting the archive fragment.
     */
    ArchiveCallbacks(
            ListLayoutProvider presenter,
            int position,
            FragmentActivity activity) {
        this.presenter = presenter;
        this.position = position;
        this.activity = activity;
    }

    @Override
    public void prepare() {
        // nothing to prepare here.
    }

    /**
     * Returns the currently required {@link android.support.v7.widget.RecyclerView.LayoutManager}.
     *
     * @return the layout manager for the underlying recycler view.
     */
    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // A new layout manager is created on every call; nothing is cached.
        return presenter.createGridLayoutManager(position, activity);
    }

    @Override
    public int getIssueWidth() {
        // Always 0; the issue width is not provided by these callbacks.
        return 0;
    }
}
