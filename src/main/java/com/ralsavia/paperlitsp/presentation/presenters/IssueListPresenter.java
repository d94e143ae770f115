/*
 * setIssueId stores the id and immediately asks IssueDetailInteractor for that issue's table of
 * contents, and the result comes back through listener. On success the contents are mapped to
 * PageLink models and handed to the view; on failure the error message goes to the view. Both
 * callbacks skip the view once onDetach has cleared it.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.Context;

import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitsp.business.interactor.IssueDetailInteractor;
import com.ralsavia.paperlitsp.model.PageLink;
import com.ralsavia.paperlitsp.presentation.factory.IssueMapper;
import com.ralsavia.paperlitsp.presentation.view.IssuesView;
import com.ralsavia.reader.model.issue.TableOfContents;

import java.util.List;

/**
 * Loads the contents of an issue and shows them in the view
 */
public class IssueListPresenter implements Lifecycle {

    private final IssueDetailInteractor interactor;
    private IssuesView view;
    private IssueMapper mapper;
    /**
     * Held as a field so that every load reports through the same callback; results are not
     * matched to the issue id that started them.
     */
    private IssueDetailInteractor.IssueDetailCallback listener = new IssueDetailInteractor.IssueDetailCallback() {
        @Override
        public void onSuccess(final TableOfContents feed) {
            IssueListPresenter.this.onIssueLoaded(feed);
        }
        @Override
        public void onError(final PurchaseError error) {
            IssueListPresenter.this.onIssueUpdated(error);
        }
    };
    private String issueId;

    /**
     * Package-private; IssueListPresenterFactory supplies the interactor and the mapper.
     */
    IssueListPresenter(IssueDetailInteractor interactor, IssueMapper mapper) {
        this.interactor = interactor;
        this.mapper = mapper;
    }

    public void onAttach(Context context) {
    }

    public void onStart() {

    }

    @Override
    public void onDetach() {
        view = null;
    }

    public void setView(IssuesView view) {
        this.view = view;
    }

    /**
     * Every call starts a load, even when the id has not changed.
     */
    public void setIssueId(String issueId) {
        this.issueId = issueId;
        refresh();
    }

    private void refresh() {
        fetchIssue();
    }

    private void fetchIssue() {
        interactor.load(issueId, listener);
    }

    /**
     * Once the issue info is ready : load it
     * @param toc issue data
     */
    private void onIssueLoaded(final TableOfContents toc) {
        if (mapper == null || view == null) {
            // no view to render
            return;
        }
        List<PageLink> pageLinks = mapper.toPageModels(toc);
        // A null mapping leaves the view as it was, with no completion or failure signal.
        if (pageLinks != null) {
            view.showIssues(pageLinks);
            view.onLoadCompleted();
        }
    }

    private void onIssueUpdated(final PurchaseError error) {
        if (view != null) {
            view.onLoadFailed(error.getMessage());
        }
    }
}
