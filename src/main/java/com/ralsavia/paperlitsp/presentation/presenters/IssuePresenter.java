/*
 * Fetches a publication list through the interactor, maps it into the presentation model and hands
 * it to the attached DetailsView. The mapped list is cached in issueModel. Only a loadIssue call
 * that finds the cache empty starts a request, and later calls redisplay the cached list. The view
 * can be attached with setView and dropped with onDetach while a load is pending, and the result
 * is still cached.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.text.TextUtils;

import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitsp.business.interactor.IssueInteractor;
import com.ralsavia.paperlitsp.model.PublicationList;
import com.ralsavia.paperlitsp.presentation.factory.PublicationMapper;
import com.ralsavia.paperlitsp.presentation.view.DetailsView;

public class IssuePresenter implements Lifecycle {

    /**
     * Null until setView and again after onDetach; setIssueModel checks for null, while showIssue
     * requires a view to be set.
     */
    private DetailsView view;

    private final PublicationMapper issueMapper;
    private final IssueInteractor issueLoader;

    private PublicationList issueModel;
    private String issueId;

    /**
     * The domain list's first publication id is passed on as the fallback issue id for when
     * loadIssue got none.
     */
    private final IssueInteractor.IssueLoadCallback loadCallback = new IssueInteractor.IssueLoadCallback() {
        @Override
        public void onSuccess(com.ralsavia.paperlitcore.domain.PublicationList publications) {
            PublicationList issue = issueMapper.toPublicationModels(publications);
            String firstArticleId = publications.getFirstPublicationId();
            setIssueModel(issue, firstArticleId);
        }

        @Override
        public void onError(PurchaseError error) {
        }
    };

    public IssuePresenter(IssueInteractor issueLoader, PublicationMapper issueMapper) {
        this.issueLoader = issueLoader;
        this.issueMapper = issueMapper;
    }

    public void setView(DetailsView view) {
        this.view = view;
    }

    @Override
    public void onDetach() {
        view = null;
    }

    /**
     * The id is stored before any load, so it wins over the fallback; while issueModel is still
     * null, each call starts another request.
     */
    public void loadIssue(String issueId) {
        this.issueId = issueId;

        if (issueModel == null) {
            startLoad();
        } else {
            setIssueModel(issueModel, issueId);
        }
    }

    public void showIssue(String issueId, String articleId) {
        this.issueId = issueId;
        view.showMessageDetails(issueId, articleId);
    }

    private void startLoad() {
        requestIssue();
    }

    private void requestIssue() {
        issueLoader.load(loadCallback);
    }

    private void setIssueModel(PublicationList issue, String issueId) {
        issueModel = issue;

        // Keeps the id from loadIssue or showIssue; only a null or empty one is replaced by the
        // passed value.
        if (TextUtils.isEmpty(this.issueId)) {
            this.issueId = issueId;
        }

        if (view != null) {
            view.showCoverDetails(issue, this.issueId);
        }
    }
}
