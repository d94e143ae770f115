/*
 * Connects a SearchView to the content presenter: submitting runs a search, and typing reveals the
 * clear button once the text is non-empty.
 */
package com.ralsavia.paperlitsp.presentation.view;

import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ralsavia.paperlitsp.presentation.presenters.ContentPresenter;

public class SearchQueryListener implements SearchView.OnQueryTextListener {

    private ContentPresenter presenter;
    private Button clearButton;

    public SearchQueryListener(ContentPresenter presenter, Button clearButton) {
        this.presenter = presenter;
        this.clearButton = clearButton;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        presenter.search(query);
        // Returning true marks the submit as handled, so SearchView takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text leaves the clear button as it is; this listener never hides it.
        if (!TextUtils.isEmpty(newText)) {
            clearButton.setVisibility(View.VISIBLE);
        }
        // Returning false lets SearchView apply its own handling of the text change.
        return false;
    }
}
