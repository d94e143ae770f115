/*
 * Builds search-result issue models. Each SearchResult becomes a plain IssueModel wrapped in a
 * SearchIssueModel together with the variants parsed from that result. Local issues are not
 * consulted.
 */
package com.ralsavia.paperlitsp.presentation.factory;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.domain.SearchResult;
import com.ralsavia.paperlitcore.domain.SearchResultList;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.model.SearchIssueModel;
import com.ralsavia.reader.support.UrlResolver;

import java.util.List;

public class SearchIssueFactory extends IssueModelFactory<SearchResultList, SearchResult, SearchIssueModel> {


    public SearchIssueFactory(AppConfiguration configuration, UrlResolver readerSettings, IssueStatusUpdater purchaseStateSource, BillingManager purchaseSource) {
        super(configuration, readerSettings, purchaseStateSource, purchaseSource);
    }

    @Override
    int countIssues(SearchResultList issuesListData) {
        // getResults() is used for both counting and indexing, so the two must describe the same
        // list.
        return issuesListData.getResults().size();
    }

    @Override
    SearchResult getIssueData(SearchResultList issuesListData, int index) {
        return issuesListData.getResults().get(index);
    }

    @Override
    SearchIssueModel createIssueModel(String publicationId, List<com.ralsavia.reader.model.Issue> localIssues, SearchResult issueData) {
        // Variants are parsed from the result each time a model is created, and the wrapped model
        // gets the given publication id.
        return new SearchIssueModel(new IssueModel(issueData, publicationId), issueData.parseVariants());
    }

}
