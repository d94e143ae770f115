package com.ralsavia.paperlitsp.command;

import android.support.v4.app.FragmentActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.domain.Issue;
import com.ralsavia.paperlitcore.domain.IssueList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.paperlitsp.di.navigation.RalsaviaUriParser;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.business.interactor.IssueListUseCase;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

import java.net.URISyntaxException;
import java.util.List;

public class OpenLatestIssueCommand extends ActionCommand {

    ReaderCallbacks readerController;
    IssueListUseCase issueLoader;
    PurchaseManager feedRepository;

    OpenLatestIssueCommand(FragmentActivity activity, String action) {
        super(activity, action);
        Injector.inject(this);
    }

    @Override
    public void execute() {
        openFirstIssueOfLatestFeed();
    }

    private void openFirstIssueOfLatestFeed() {
        String publicationId = feedRepository.getSession().getFirstPublicationId();
        issueLoader.loadIssues(publicationId, new IssueListUseCase.IssueListCallback() {
            @Override
            public void onIssuesLoaded(String publicationId, IssueList issues, List<com.ralsavia.reader.model.Issue> issuesDownloaded) {
                // Index 0 is taken as the latest issue, so an empty list opens nothing.
                Issue issue;
                try {
                    issue = issues.getIssue(0);
                } catch (IndexOutOfBoundsException ex) {
                    return;
                }
                String uri = String.format("ralsavia://READ/%s/%s/%s", issue.getPublicationId(), issue.getIssueId(), 0);
                try {
                    RalsaviaUriParser.parse(OpenLatestIssueCommand.this.activity, uri).navigate().execute();
                } catch (URISyntaxException ex) {
                    // A link that fails to parse is only printed, and the callback returns
                    // normally.
                    ThrowableExtension.printStackTrace(ex);
                }
            }

            @Override
            public void onIssuesRefreshed(String publicationId, IssueList issues, List<com.ralsavia.reader.model.Issue> issuesDownloaded) {
            }

            @Override
            public void onError(PurchaseError error) {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
