/*
 * Shows search results as issue rows, each with a title, rank text, cover and a price view that
 * opens the issue when tapped. setIssues supplies the list, and onBindViewHolder fills each row
 * through SearchIssueViewHolder.bindModel and tags the row view with its model. The
 * FragmentActivity passed in serves as the inflater source, the string source for the rank text
 * and the argument to IssueActionLauncher.openIssue.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.model.SearchIssueModel;
import com.ralsavia.paperlitsp.presentation.presenters.IssueActionLauncher;
import com.ralsavia.paperlitsp.presentation.view.component.CachedApiUrlImageView;
import com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextView;
import com.ralsavia.reader.view.PPTextView;

import java.util.List;

public class SearchIssueListAdapter extends RecyclerView.Adapter<SearchIssueListAdapter.SearchIssueViewHolder> {

    private android.support.v4.app.FragmentActivity fragmentManager;
    private IssueActionLauncher actionHandler;
    private final LayoutInflater inflater;
    private List<SearchIssueModel> issues;

    public SearchIssueListAdapter(android.support.v4.app.FragmentActivity fragmentManager,
                                  IssueActionLauncher actionHandler) {
        this.fragmentManager = fragmentManager;
        this.actionHandler = actionHandler;
        inflater = (LayoutInflater) fragmentManager.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public SearchIssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.issue_search_list_element;

        View itemView = inflater.inflate(layout, parent, false);

        return new SearchIssueViewHolder(itemView);
    }

    public void setIssues(List<SearchIssueModel> issues) {
        // Stores the list without notifying observers; a null list counts as zero rows.
        this.issues = issues;
    }

    @Override
    public void onBindViewHolder(SearchIssueViewHolder holder, int position) {
        final SearchIssueModel  issueModel = issues.get(position);
        holder.bindModel( issueModel );

        // The tag lets code holding only the row view recover its model.
        holder.itemView.setTag( issueModel );

        // Each bind installs a listener that captures this row's model, so a recycled row opens
        // its current issue.
        holder.actionButtonView.setOnClickListener((View view) ->
                actionHandler.openIssue( fragmentManager, issueModel ));
    }

    @Override
    public int getItemCount() {
        return issues != null ? issues.size() : 0;
    }

    public class SearchIssueViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.issue_list_element_cover_image)
        CachedApiUrlImageView coverImageView;

        @BindView(R.id.issue_list_element_price)
        ProductPriceTextView actionButtonView;

        @BindView(R.id.issue_list_element_issue_name)
        PPTextView issueNameTextView;

        @BindView(R.id.issue_list_element_description)
        PPTextView elementDescriptionTextView;

        public SearchIssueViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bindModel(SearchIssueModel issueModel) {
            issueNameTextView.setText(issueModel.getTitle());
            // The rank is converted to a string and inserted into the sp_search_results format
            // string.
            elementDescriptionTextView.setText(
                    String.format(fragmentManager.getString(R.string.sp_search_results),
                                    String.valueOf( issueModel.getRank()) ));
            coverImageView.setImageURI(issueModel.getCoverUri());
            // The price view binds itself to the model, passing itself as the view argument.
            actionButtonView.bind(issueModel, actionButtonView);
        }
    }
}
