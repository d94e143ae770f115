/*
 * Shows a search panel over the reader, runs a text search on the current issue, lists the hits
 * and marks their rectangles on the issue's pages. On wifi the query goes to the presenter, and
 * addResults and onSearchFinished let outside code append hits and end the progress state.
 * Otherwise the fragment searches the downloaded PDF parts itself, one part at a time, starting
 * with the part that holds the current page. Each offline search is tagged with searchId, and
 * every engine callback compares its id with the current value. Resetting the id (on close, at the
 * result cap, on destroy) therefore makes a running search drop later hits and stop chaining
 * parts.
 */
package com.ralsavia.readers.search;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsavia.pdf.PdfEngine;
import com.ralsavia.pdf.SearchHit;
import com.ralsavia.pdf.SearchListener;
import com.ralsavia.reader.PagedView;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderView;
import com.ralsavia.reader.cache.PdfPageCache;
import com.ralsavia.reader.cache.StreamCallback;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.model.PageSection;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.support.DialogHelper;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.support.ThemeColorHelper;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.view.PPTextView;
import com.ralsavia.readers.BaseReaderActivity;
import com.ralsavia.readers.R;
import com.ralsavia.readers.ReaderInjectors;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {

    /**
     * Package-private so SearchFragmentBindingKt can set it; it must be non-null by the time
     * onCreate calls attach.
     */
    SearchContract presenter;
    EventTracker analytics;

    private LinearLayout rootView;
    private EditText searchEditText;
    private SearchResultsAdapter resultsAdapter;
    private ListView resultsList;
    private ProgressBar progressBar;
    /**
     * 0 means no offline search is accepted; startSearch sets it to the current time in
     * milliseconds, and resetSearch puts it back to 0.
     */
    private Long searchId = 0L;
    private PPTextView noResultsView;
    private PdfEngine searcher = PdfEngine.getInstance(getContext());
    /**
     * Queue of parts still to search in the current offline search; onFinished takes its head
     * until it is empty.
     */
    private ArrayList<PageSection> partsToSearch;
    /**
     * Only read by the debug log in onPageSearched.
     */
    private int pageCount;
    private final ThemeColorHelper theme = new ThemeColorHelper();

    /**
     * The same list object is handed to the adapter, so it is only cleared and added to in place,
     * never reassigned.
     */
    private List<SearchHit> results = new ArrayList<SearchHit>();

    /**
     * Once results reach this size, addResult resets the search, so later hits and the remaining
     * parts are dropped.
     */
    private static final Integer MAX_RESULTS = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs first because attach is called on the presenter field.
        ReaderInjectors.injectSearchFragment(this);
        presenter.attach(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater
                .inflate(R.layout.native_search, container, false);

        theme.applyBackgroundColor(getResources(), "ui-panels-darkening-layer", R.color.panels_darkening_layer, rootView);

        // Returning true consumes touches that reach the panel's root, so they are not passed on
        // to the parent.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // A tap on the empty area beside the panel closes it.
        View emptySpace = rootView.findViewById(R.id.reader_search_empty_space);
        emptySpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        searchEditText = (EditText) rootView.findViewById(R.id.search_edit_text);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the keyboard's search action starts a search; other actions return false
                // and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch(searchEditText.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        ImageView closeButton = (ImageView) rootView.findViewById(R.id.search_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the text field and sets searchId to 0, so a running offline search
                // ignores its later callbacks.
                resetSearch(true);
            }
        });

        resultsList = (ListView) rootView.findViewById(R.id.search_list);
        resultsAdapter = new SearchResultsAdapter(this.getContext(), results);

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The footer takes list position results.size(), which is why the item click listener
        // ignores positions at or past that size.
        View footerView = layoutInflater.inflate(R.layout.native_search_listview_footer, null, false);
        resultsList.addFooterView(footerView);

        progressBar = (ProgressBar) rootView.findViewById(R.id.search_progress_bar);
        // The footer is added before setAdapter, which older Android versions require.
        resultsList.setAdapter(resultsAdapter);
        noResultsView = (PPTextView) rootView.findViewById(R.id.search_no_results);

        resultsList.setOnItemClickListener(itemClickListener);

        return rootView;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Skips the footer row, whose position equals results.size().
            if (position >= results.size()) {
                return;
            }
            SearchHit resultClicked = results.get(position);
            // Hit page numbers are 1-based while the viewer position is 0-based, so page 5 becomes
            // position 4.
            int pageClicked = resultClicked.getPageNumber() - 1;
            BaseReaderActivity activity = (BaseReaderActivity) getActivity();
            activity.getViewerDelegate().onPositionChanged(pageClicked, true);
        }
    };

    /**
     * Hides the progress bar and sets searchId to 0 so pending offline callbacks fail their id
     * check; any exception is swallowed.
     */
    private void resetSearch(boolean clearFindText) {
        try {
            searchId = 0L;
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            if (clearFindText) {
                searchEditText.setText("");
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Returns false as soon as one section's cached file is missing, and true for an issue with no
     * sections.
     */
    private boolean allPartsDownloaded(PPIssue currentIssue) {
        boolean download = true;
        for (PageSection part : currentIssue.getSections()) {
            File partFile = PdfPageCache.getInstance().getPartFile(part.getTitle());
            if (!partFile.exists()) {
                download = false;
                break;
            }
        }
        return download;
    }

    /**
     * Resets the list and no-results state before either branch starts, so a new search never
     * shows the previous search's hits.
     */
    private void startSearch(String term) {
        /* hide keyboard */
        RalsaviaUtilities.hideKeyboard(getContext(), (ViewGroup) getView());

        results.clear();
        resultsAdapter.notifyDataSetChanged();
        noResultsView.setVisibility(View.GONE);
        resultsList.setVisibility(View.VISIBLE);

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Old highlights are removed before any new hit can add its rectangles.
        clearPageHighlights();

        BaseReaderActivity parentActivity = (BaseReaderActivity) this.getActivity();
        PPIssue currentIssue = parentActivity.getIssue();

        // The search path depends only on the connection type string being exactly "wifi".
        if (PPApplication.getInstance().getConnectionType().compareTo("wifi") == 0) {
            /* on wifi the presenter runs the search */
            presenter.search(currentIssue.getIssueNumber(), term);
        } else {
            /* we search in the downloaded parts only */
            /* first of all we check that all parts are downloaded */
            searchId = System.currentTimeMillis();
            // The offline search needs every section on disk; if one is missing a dialog is shown
            // and the search stops before tracking.
            if (!allPartsDownloaded(currentIssue)) {
                DialogHelper errorDialog = new DialogHelper(getActivity(), null,
                        getActivity().getString(R.string.sp_search_avaiability_only_after_download),
                        true,
                        getActivity().getString(R.string.sp_ok), null, null);
                errorDialog.show();
                // false keeps the typed term in the field.
                resetSearch(false);
                return;
            }

            // A new list, so removing parts from the queue leaves the list returned by getSections
            // untouched.
            partsToSearch = new ArrayList<>();
            partsToSearch.addAll(currentIssue.getSections());
            pageCount = currentIssue.getPageCount();

            if (partsToSearch.size() > 0) {
                prioritizePartsAroundCurrentPage();
                // The first part is searched here and each later part is started from onFinished
                // when the previous part ends.
                PageSection firstPart = partsToSearch.remove(0);
                searchInPart(firstPart, term);
            }
        }

        // Runs for both the wifi and the offline branch, recording publication id, issue id and
        // the typed term.
        analytics.trackExceptionDetail(
                currentIssue.getPublicationId(),
                currentIssue.getIssueId(),
                term
        );
    }

    /**
     * Moves the part holding the current page to the front, followed by the part after it and then
     * the one before it. Example with parts A B C D E and the page in C (index 2): moving index 1
     * gives B A C D E, moving index 3 gives D B A C E, moving index 3 again gives C D B A E.
     * Nothing moves when the current page is 0 or 1.
     */
    private void prioritizePartsAroundCurrentPage() {
        int partCount = partsToSearch.size();
        if (partCount == 1) {
            return;
        }
        int currentPage = currentPageNumber();
        if (currentPage > 1) {
            int partWithCurrentPage = indexOfPartForPage(partsToSearch, currentPage);
            /* now we take the parts before, it and the one after it out */
            /* and put them in order at the beginning of the ArrayList */
            int partToReport = partWithCurrentPage - 1;
            if (partToReport > -1 && partToReport < partCount) {
                PageSection part = partsToSearch.remove(partToReport);
                partsToSearch.add(0, part);
            }

            partToReport = partWithCurrentPage + 1;
            if (partToReport > -1 && partToReport < partCount) {
                PageSection part = partsToSearch.remove(partToReport);
                partsToSearch.add(0, part);
                // Moving the part after to the front shifts the current part one index to the
                // right; moving the part before does not shift it.
                partWithCurrentPage += 1;
            }

            partToReport = partWithCurrentPage;
            if (partToReport > -1 && partToReport < partCount) {
                PageSection part = partsToSearch.remove(partToReport);
                partsToSearch.add(0, part);
            }
        }
    }

    /**
     * Adds each part's getOffset to a running total and returns the first index where the page is
     * within it. With offsets 10, 8, 12 and page 15 the totals are 10 then 18, so the result is 1;
     * a page beyond the total gives 0.
     */
    private int indexOfPartForPage(ArrayList<PageSection> partsToSearch, int currentPage) {
        int pageCount = 0;
        for (int i = 0; i < partsToSearch.size(); i++) {
            PageSection part = partsToSearch.get(i);
            pageCount += part.getOffset();
            if (currentPage <= pageCount) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns 0 when the host is not a ReaderView or has no page layout.
     */
    private int currentPageNumber() {
        FragmentActivity sourceActivity = getActivity();
        if (sourceActivity != null && sourceActivity instanceof ReaderView) {
            ReaderView castedActivity = (ReaderView) sourceActivity;
            PagedView pagedViewLayout = castedActivity.getPageLayout();
            if (pagedViewLayout != null) {
                return pagedViewLayout.getPageNumber();
            }
        }
        return 0;
    }

    /**
     * Opens the cached file of one part and searches its stream. If the file is missing or the
     * stream is null, this part is not searched and no later part is started.
     */
    private void searchInPart(final PageSection currentPart, final String searchTerm) {
        PdfPageCache cache = PdfPageCache.getInstance();
        // Built on the main looper, so it is tied to the UI thread even when searchInPart is
        // called from an engine callback.
        final android.os.Handler handler = new android.os.Handler(getActivity().getMainLooper());
        final String partFileName = currentPart.getTitle();
        final File partFile = cache.getPartFile(partFileName);
        Logger.debug("SearchFragment.searchInPart - checking for " + partFile.getAbsolutePath());
        if (partFile.exists()) {
            // Position of the part's first page in the whole issue, added to the part-relative
            // page numbers the engine reports.
            final int pageOffset = currentPart.getPosition();
            cache.loadPartStreamAsync(partFileName, new StreamCallback() {
                @Override
                public void accept(InputStream stream, String arg) {
                    if (stream == null) {
                        Log.d("Ralsavia", "SearchFragment.searchInPart - IOException");
                    } else {
                        searchStream(searchTerm, searcher, stream, handler, pageOffset);
                    }
                }
            });
        }
    }

    /**
     * searchId is read when the engine search starts; each callback compares the id it is given
     * against the field's value at that moment.
     */
    private void searchStream(final String searchTerm, final PdfEngine searcher, InputStream streamToSearch, android.os.Handler handler, final int pageOffset) {
        searcher.search(handler, searchId, streamToSearch, searchTerm, new SearchListener() {
            @Override
            public void onResult(SearchHit result, Long id, int relatedPage) {
                // Hits from a search that has since been reset or replaced are dropped.
                if (id.longValue() != searchId) {
                    return;
                }
                BaseReaderActivity parentActivity = (BaseReaderActivity) getActivity();
                // because we are working on one part at the time we need to use relative numbers
                Uri linkUri = parentActivity.getReaderState().getPageLinkUri(pageOffset + relatedPage);
                // because we refer to the absolute number
                result.setPageNumber(pageOffset + relatedPage + 1);
                // The page number must be set before highlightMatches, which looks the page up by
                // it.
                result.setLinkUri(linkUri);
                addResult(result);
                highlightMatches(result);
                int readerCurrentPage = parentActivity.getViewerDelegate().getCurrentPosition();

                // Both sides are 0-based; the viewer is refreshed only when the hit lies on the
                // page it shows.
                if (readerCurrentPage == pageOffset + relatedPage) {
                    parentActivity.refreshViewer();
                }
            }

            @Override
            public void onPageSearched(Long id, int pageNumber) {
                if (id.longValue() == searchId) {
                    Logger.debug("SearchFragment.searchInPart - Page searched " + (1 + pageOffset + pageNumber) + " of " + pageCount);
                }
            }

            @Override
            public void onFinished(Long id) {
                if (id.longValue() != searchId) {
                    return;
                }
                // Chains to the next queued part, so parts are searched strictly one after
                // another.
                if (partsToSearch.size() > 0) {
                    PageSection part = partsToSearch.remove(0);
                    searchInPart(part, searchTerm);

                } else {
                    // the search is finished
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // The no-results message is shown only after the last part finishes with no
                    // hits.
                    if (results.size() == 0) {
                        noResultsView.setVisibility(View.VISIBLE);
                        resultsList.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Uses the hit's 1-based page number, matching the 1-based loop in clearPageHighlights.
     */
    private void highlightMatches(SearchHit searchHit) {
        BaseReaderActivity parentActivity = (BaseReaderActivity) getActivity();
        for (Rect rect : searchHit.getRects()) {
            parentActivity.getIssue().getPage(searchHit.getPageNumber()).addSearchHit(rect);
        }
    }

    /**
     * Pages are looked up 1-based, from 1 to the issue's page count.
     */
    private void clearPageHighlights() {
        BaseReaderActivity parentActivity = (BaseReaderActivity) getActivity();
        PPIssue currentIssue = parentActivity.getIssue();
        for (int i = 1; i <= currentIssue.getPageCount(); i++) {
            currentIssue.getPage(i).clearSearchHits();
        }
    }

    /**
     * Reaching MAX_RESULTS resets the search: the progress bar hides and later callbacks fail
     * their id check, so onFinished does not chain the remaining parts.
     */
    private void addResult(SearchHit searchResult) {
        results.add(searchResult);
        resultsAdapter.notifyDataSetChanged();

        if (results.size() >= MAX_RESULTS) {
            resetSearch(false);
        }
    }

    /**
     * Falls back to the root view when the layout id is absent, as hide and isShowing do.
     */
    public void show() {
        View layout = rootView.findViewById(R.id.reader_search_layout);
        if (layout == null) {
            layout = rootView;
        }
        View container = rootView.findViewById(R.id.reader_search_container);
        layout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_in_from_right);
        container.startAnimation(animation);
    }

    /**
     * The parameter shadows the field, so the no-results check uses the size of this batch, not
     * the whole list. There is no searchId check and no MAX_RESULTS cap here.
     */
    public void addResults(List<SearchHit> results) {
        this.results.addAll(results);
        resultsAdapter.notifyDataSetChanged();

        for (SearchHit result : results) {
            highlightMatches(result);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        int numResults = results.size();
        if (numResults == 0) {
            noResultsView.setVisibility(View.VISIBLE);
            resultsList.setVisibility(View.GONE);
        }
    }

    /**
     * Only animates when the layout is not already GONE; it becomes GONE when the slide-out ends.
     * The keyboard is hidden in either case.
     */
    public void hide() {
        View layout = rootView.findViewById(R.id.reader_search_layout);
        if (layout == null) {
            layout = rootView;
        }

        if (layout.getVisibility() != View.GONE) {
            final View container = rootView.findViewById(R.id.reader_search_container);
            final View target = layout;
            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_out_to_right);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    target.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            container.startAnimation(animation);
        }

        /* hide keyboard */
        RalsaviaUtilities.hideKeyboard(getContext(), (ViewGroup) getView());
    }

    /**
     * Only VISIBLE counts as showing; INVISIBLE and GONE both return false.
     */
    public boolean isShowing() {
        View layout = rootView.findViewById(R.id.reader_search_layout);
        if (layout == null) {
            layout = rootView;
        }

        return layout.getVisibility() == View.VISIBLE;
    }

    /**
     * Unlike addResults, this checks the whole accumulated results list.
     */
    public void onSearchFinished(String term) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        int numResults = results.size();
        if (numResults == 0) {
            noResultsView.setVisibility(View.VISIBLE);
            resultsList.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches the presenter and sets searchId to 0, so engine callbacks that arrive later are
     * ignored.
     */
    @Override
    public void onDestroy() {
        presenter.onDetach();
        resetSearch(true);
        super.onDestroy();
    }
}
