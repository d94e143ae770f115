/*
 * Keeps the last search results and page number in a ViewModel as plain fields, not LiveData, so
 * nothing is notified when they change; page starts at 0.
 */
package com.ralsavia.paperlitsp.presentation.view.model;

import android.arch.lifecycle.ViewModel;

import com.ralsavia.paperlitsp.model.SearchIssueModel;

import java.util.ArrayList;
import java.util.List;

public class SearchNewsstandModel  extends ViewModel {
    private List<SearchIssueModel> searchResults = new ArrayList<>();
    private int page = 0;

    public void setSearchResults(List<SearchIssueModel> searchResults) {
        // Stores the list passed in, not a copy.
        this.searchResults = searchResults;
    }

    public List<SearchIssueModel> getSearchResults() {
        return searchResults;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
