/*
 * Three calls: attach gives the presenter the fragment that receives results, search starts a
 * query for an issue number, and onDetach is the matching detach step.
 */
package com.ralsavia.readers.search;

/**
 * The presenter of the search panel: runs an online search for the attached fragment and hands
 * the hits back through {@link SearchFragment#addResults} or {@link SearchFragment#onSearchFinished}.
 */
public interface SearchContract {

    void attach(SearchFragment fragment);

    void search(int issueNumber, String query);

    void onDetach();
}
