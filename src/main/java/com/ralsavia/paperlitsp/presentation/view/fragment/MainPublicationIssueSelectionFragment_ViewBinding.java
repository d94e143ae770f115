/*
 * Binds the fragment's view fields from an inflated layout and clears them again. The two list
 * views and the empty-text view are optional, so a layout without them leaves the field null,
 * which is why the fragment null-checks them. unbind works once; a second call throws
 * IllegalStateException because target is already cleared.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.recyclerviewpager.RecyclerViewPager;
import com.ralsavia.reader.view.PPTextView;

public class MainPublicationIssueSelectionFragment_ViewBinding implements Unbinder {
    private MainPublicationIssueSelectionFragment target;

    public MainPublicationIssueSelectionFragment_ViewBinding(MainPublicationIssueSelectionFragment target, View source) {
        this.target = target;

        // Plain findViewById, so a missing id gives null here too.
        target.issuesLoader = source.findViewById(R.id.issues_list_view_loading_progress);
        target.issueListView = Utils.findOptionalViewAsType(source, R.id.fragment_issue_list_view, "field 'issueListView'", RecyclerView.class);
        target.pagedIssueListView = Utils.findOptionalViewAsType(source, R.id.fragment_issue_list_view_paged, "field 'pagedIssueListView'", RecyclerViewPager.class);
        target.tvNoItemInList = Utils.findOptionalViewAsType(source, R.id.no_item_in_list, "field 'tvNoItemInList'", PPTextView.class);
    }

    @Override
    public void unbind() {
        MainPublicationIssueSelectionFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.issuesLoader = null;
        target.issueListView = null;
        target.pagedIssueListView = null;
        target.tvNoItemInList = null;
    }
}
