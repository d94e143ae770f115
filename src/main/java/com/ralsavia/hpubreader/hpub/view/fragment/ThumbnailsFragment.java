/*
 * Shows an HPUB issue's pages as a grid of thumbnails. newInstance stores ids, issue directory and
 * parsed book in the arguments. onCreate here restores only bookJson, preferring saved state over
 * the arguments; the other keys are written under the same names in both places. onCreateView
 * builds a ThumbnailAdapter from those values and the stored favorites, and a tap on a thumbnail
 * forwards its position to sliderListener.
 */
package com.ralsavia.hpubreader.hpub.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsavia.hpubreader.R;
import com.ralsavia.hpubreader.hpub.BookJson;
import com.ralsavia.hpubreader.hpub.view.thumbnails.ThumbnailAdapter;
import com.ralsavia.hpubreader.reader.fragments.PageSliderFragment;
import com.ralsavia.reader.logging.Logger;

public class ThumbnailsFragment extends PageSliderFragment {

    public static final String TAG = ThumbnailsFragment.class.getSimpleName();

    /**
     * Holds the same parsed book as the pager. The adapter reads it when the view is created, so
     * it must be restored in onCreate first.
     */
    protected BookJson bookJson;

    private ThumbnailAdapter adapter;


    public static ThumbnailsFragment newInstance(String publicationId, String issueId, String issueDir, BookJson bookJson) {
        ThumbnailsFragment fragmentInstance = new ThumbnailsFragment();
        Bundle args = new Bundle();
        args.putString("READER_INTENT_PUBLICATION_ID", publicationId);
        args.putString("READER_INTENT_ISSUE_ID", issueId);

        args.putString("READER_INTENT_ISSUE_DIR", issueDir);

        args.putParcelable("READER_INTENT_BOOK_JSON", bookJson);

        fragmentInstance.setArguments(args);
        return fragmentInstance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            bookJson = savedInstanceState.getParcelable("READER_INTENT_BOOK_JSON");
        } else {
            if (getArguments() != null) {
                bookJson = getArguments().getParcelable("READER_INTENT_BOOK_JSON");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reader_recyclerview, container, false);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv);
        // The column count comes from an integer resource, so it can vary by device configuration.
        rv.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.thumbnails_columns)));

        // contentStore.loadFavorites() is read when the view is created, so it must be ready by then.
        adapter = new ThumbnailAdapter(publicationId, issueId, "hpub", bookJson, issueDir, contentStore.loadFavorites(), new ThumbnailAdapter
                .ThumbnailAdapterListener() {
            @Override
            public void onThumbnailSelected(int position) {
                Logger.info(TAG + " - Page click: " + position);
                // The adapter's position is passed on unchanged, on the assumption that thumbnail
                // positions match content indexes.
                sliderListener.onSliderPageSelected(position);
            }
        });
        rv.setAdapter(adapter);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("READER_INTENT_PUBLICATION_ID", publicationId);
        outState.putString("READER_INTENT_ISSUE_ID", issueId);

        outState.putString("READER_INTENT_ISSUE_DIR", issueDir);

        outState.putParcelable("READER_INTENT_BOOK_JSON", bookJson);
    }
}
