/*
 * Builds issue models from a core IssueList and pairs each entry with a matching local reader
 * issue when there is one, so the model combines both. wrapPPIssue gives an already-loaded reader
 * issue the same entitlement step that buildIssues applies.
 */
package com.ralsavia.paperlitsp.presentation.factory;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.domain.IssueList;
import com.ralsavia.paperlitcore.domain.Issue;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.support.UrlResolver;

import java.util.List;

public class PurchasedIssueFactory extends IssueModelFactory<IssueList, Issue, IssueModel> {


    public PurchasedIssueFactory(AppConfiguration configuration, UrlResolver readerSettings, IssueStatusUpdater purchaseStateSource, BillingManager purchaseSource) {
        super(configuration, readerSettings, purchaseStateSource, purchaseSource);
    }

    /**
     * Skips createIssueModel and the local lookup but still applies status and variant.
     */
    public IssueModel wrapPPIssue(PPIssue issue) {
        IssueModel model = new IssueModel(issue);

        applyEntitlements(model);

        return model;
    }

    @Override
    int countIssues(IssueList issuesListData) {
        // Counting and indexing both go through the IssueList, so indexes run from 0 to
        // getIssueCount() minus one.
        return issuesListData.getIssueCount();
    }

    @Override
    Issue getIssueData(IssueList issuesListData, int index) {
        return issuesListData.getIssue(index);
    }

    @Override
    IssueModel createIssueModel(String publicationId, List<com.ralsavia.reader.model.Issue> localIssues, Issue issueData) {
        // The lookup uses the ids carried by the issue data, not the publicationId parameter,
        // which only goes into the model.
        com.ralsavia.reader.model.Issue localIssue = findLocalIssue(issueData.getIssueId(), issueData.getPublicationId(), localIssues);

        // With a local match the model is built from both sources; otherwise it is built from the
        // remote data and publication id alone.
        return localIssue != null
                ? new IssueModel(localIssue, issueData, publicationId)
                : new IssueModel(issueData, publicationId);
    }


}
