/*
 * Base for reader fragments: it restores the issue identifiers, page number and issue directory
 * from saved state or from arguments, creates a favorites store, and reports its attach and
 * destroy to the host activity. The host must implement BaseReaderFragmentListener, and subclasses
 * that override onAttach call this one first, so this check applies to them as well.
 */
package com.ralsavia.hpubreader.reader.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralsavia.reader.model.favorites.store.FavoriteStore;

public abstract class BaseReaderFragment extends Fragment {

    public static final String TAG = BaseReaderFragment.class.getSimpleName();

    protected String publicationId;
    protected String issueId;
    protected Integer pageNumber;
    protected String issueDir;
    protected FavoriteStore contentStore;
    protected BaseReaderFragmentListener hostListener;

    public interface BaseReaderFragmentListener {
        void onFragmentAttached();

        void onFragmentDetached();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments, and if neither exists every field stays null. getInt
        // returns 0 for a missing key, so pageNumber becomes 0 rather than null when the bundle
        // lacks it.
        if (savedInstanceState != null) {
            publicationId = savedInstanceState.getString("READER_INTENT_PUBLICATION_ID");
            issueId = savedInstanceState.getString("READER_INTENT_ISSUE_ID");
            pageNumber = savedInstanceState.getInt("READER_INTENT_PAGE_NUMBER");
            issueDir = savedInstanceState.getString("READER_INTENT_ISSUE_DIR");
        } else if (getArguments() != null) {
            publicationId = getArguments().getString("READER_INTENT_PUBLICATION_ID");
            issueId = getArguments().getString("READER_INTENT_ISSUE_ID");
            pageNumber = getArguments().getInt("READER_INTENT_PAGE_NUMBER");
            issueDir = getArguments().getString("READER_INTENT_ISSUE_DIR");
        }

        contentStore = new FavoriteStore();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a ClassCastException,
            // before onFragmentAttached is reached.
            hostListener = (BaseReaderFragmentListener) activity;
            hostListener.onFragmentAttached();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteraction");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onFragmentDetached is paired with onDestroy, not onDetach, and the listener is null only
        // if onAttach never completed.
        if (hostListener != null) {
            hostListener.onFragmentDetached();
        }
    }
}
