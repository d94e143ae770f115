/*
 * Builds issue models from local reader issues and has each one decorated with its gallery URL by
 * IssueDecorator. The publication id and local list that createIssueModel receives are not used.
 */
package com.ralsavia.paperlitsp.presentation.factory;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.support.UrlResolver;

import java.util.List;

public class LibraryIssueFactory extends IssueModelFactory<List<Issue>, Issue, IssueModel> {

    private final IssueDecorator decorator;

    public LibraryIssueFactory(AppConfiguration configuration, UrlResolver readerSettings, IssueStatusUpdater purchaseStateSource, BillingManager purchaseSource, IssueDecorator decorator) {
        super(configuration, readerSettings, purchaseStateSource, purchaseSource);
        this.decorator = decorator;
    }

    @Override
    IssueModel createIssueModel(String publicationId, List<Issue> localIssues, Issue issueData) {
        // The model is built from the issue data alone; the decorator then sets the gallery URL
        // when a subscription exists.
        IssueModel model = new IssueModel(issueData);
        return decorator.decorate(model);
    }

    @Override
    int countIssues(List<Issue> issuesListData) {
        // The count equals the size of the given list.
        return issuesListData.size();
    }

    @Override
    Issue getIssueData(List<Issue> issuesListData, int index) {
        return null;
    }
}
