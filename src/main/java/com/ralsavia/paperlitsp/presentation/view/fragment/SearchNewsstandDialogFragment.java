/*
 * Hosts a newsstand search dialog that sends queries to an injected presenter and shows the
 * results from a shared view model. onCreate injects dependencies and attaches the presenter to
 * this view and to a SearchNewsstandModel scoped to this fragment. onResume and onDestroyView
 * bracket the presenter's attach and detach calls. The keyboard's editor action starts a search,
 * the presenter reads the query back through getMessage, and clearMessage copies the result list
 * and count from the model into the list and the label.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnEditorAction;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.presenters.IssueActionLauncher;
import com.ralsavia.paperlitsp.presentation.presenters.SearchNewsstandPresenter;
import com.ralsavia.paperlitsp.presentation.view.SearchNewsstandView;
import com.ralsavia.paperlitsp.presentation.view.adapter.SearchIssueListAdapter;
import com.ralsavia.paperlitsp.presentation.view.model.SearchNewsstandModel;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPTextView;

public class SearchNewsstandDialogFragment extends ModalDialogFragment implements SearchNewsstandView {
    @Inject SearchNewsstandPresenter searchPresenter;
    /**
     * Injected during onCreate and passed to the adapter in onCreateView, so onCreate must have
     * run before the view is built.
     */
    @Inject IssueActionLauncher imageLoader;

    @BindView(R.id.results_found) PPTextView resultsFound;
    @BindView(R.id.search) EditText search;
    @BindView(R.id.issues_listview) RecyclerView listView;
    @BindView(R.id.close) ImageView close;
    @BindView(R.id.loading_progress) View loading_progress;

    private SearchIssueListAdapter adapter;
    /**
     * Obtained through ViewModelProviders with this fragment as its scope, so the presenter and
     * the fragment share one instance and results are read back from it.
     */
    private SearchNewsstandModel model;

    public static SearchNewsstandDialogFragment newInstance() {
        return new SearchNewsstandDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPresenters();
    }

    private void setupPresenters() {
        Injector.inject(this);
        // Injection must come before attachView, because searchPresenter stays null until Injector
        // fills it.
        model = ViewModelProviders.of(this).get(SearchNewsstandModel.class);
        searchPresenter.attachView(this, model);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onDetach in onDestroyView; each resume attaches the presenter again with the
        // current context.
        searchPresenter.onAttach(getContext());
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        searchPresenter.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_newsstand, container, false);
        ButterKnife.bind(this, root);

        bindIconClick(close, R.color.primary_tint_color_1, (v) -> {
            dismiss();
        });

        // The adapter is rebuilt with each new view and starts empty, so rows appear only after
        // clearMessage gives it the model's list.
        adapter = new SearchIssueListAdapter(getActivity(), imageLoader);
        LinearLayoutManager ll = new LinearLayoutManager(getContext());
        listView.setLayoutManager(ll);
        listView.setAdapter(adapter);
        return root;
    }

    @OnEditorAction(R.id.search)
    public boolean search() {
        searchPresenter.search();
        return true;
    }

    @Override public void onRetry() {
        // Hides the soft keyboard through the fragment's root view, which must be a ViewGroup for
        // the cast to succeed.
        RalsaviaUtilities.hideKeyboard(getContext(), (ViewGroup) getView());
    }

    @Override public String getMessage() {
        // The presenter gets the current query by calling this method, not as an argument to
        // search().
        return search.getText().toString();
    }

    @Override public void showMessage(String message) {

    }

    @Override public void clearMessage() {
        // Refreshes the count label and the whole adapter list from the model;
        // notifyDataSetChanged redraws every row.
        showResultsCount();
        adapter.setIssues(model.getSearchResults());
        adapter.notifyDataSetChanged();
    }

    private void showResultsCount() {
        // Formats the sp_search_total_results string with the model's getPage() value as its
        // argument.
        resultsFound.setText(String.format(getString(R.string.sp_search_total_results), model.getPage()));
    }

    @Override public void hideProgress() {
        // Shows the loading indicator and hides the count label; showEmptyState reverses both.
        loading_progress.setVisibility(View.VISIBLE);
        resultsFound.setVisibility(View.GONE);
    }

    @Override public void showEmptyState() {
        loading_progress.setVisibility(View.GONE);
        resultsFound.setVisibility(View.VISIBLE);
    }

    @Override public void onPageChanged(int page, int total) {

    }
}
