/*
 * Loads one issue of a publication in two background steps: a purchase request through
 * PublicationRepository, then a download of that issue through IssueBuilder. The outcome is
 * reported to the TabType callback on the main-thread runner. execute stores the publication id,
 * issue id and callback in fields and dispatches this runnable, so a later execute overwrites
 * them. Success is reported only after both steps succeed; a failure in either step reports
 * onFailed.
 */
package com.ralsavia.paperlitsp.business.interactor;

import android.text.TextUtils;

import com.ralsavia.paperlitcore.domain.IssueList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.paperlitsp.catalog.PublicationRepository;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;
import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.model.issue.IssueBuilder;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.download.cache.CacheCallback;

import java.util.List;

public class PublicationIssueLoader implements IssueLoader {

    private final TaskDispatcher executor;
    private final TaskRunner mainThread;
    private String publicationId;
    private String issueId;
    private IssueLoader.TabType callback;
    private PurchaseManager dataSource;
    private IssueBuilder issueRepository;
    private PublicationRepository remoteSource;

    public PublicationIssueLoader(PurchaseManager dataSource, TaskDispatcher executor, TaskRunner mainThread,
                                  IssueBuilder issueRepository, PublicationRepository remoteSource) {
        this.dataSource = dataSource;
        this.executor = executor;
        this.mainThread = mainThread;
        this.issueRepository = issueRepository;
        this.remoteSource = remoteSource;
    }

    /**
     * Only the callback and publicationId are validated; issueId may be null or empty.
     */
    public void execute(String publicationId, String issueId, IssueLoader.TabType callback) {
        if (callback == null || TextUtils.isEmpty(publicationId)) {
            throw new IllegalArgumentException("Interactor callback cannot be null. PublicationId cannot be empty");
        }
        this.publicationId = publicationId;
        this.issueId = issueId;
        this.callback = callback;
        executor.execute(this);
    }

    @Override
    public void run() {
        // Either purchase outcome ends in a mainThread post, so the callback is never invoked on
        // the worker thread from here.
        remoteSource.purchase(publicationId, issueId, new PurchaseManager.PurchaseCallback() {
            @Override
            public void onPurchased(String publicationId, IssueList source, List<Issue> list) {
                fetchIssueDetails(publicationId, source, list);
            }

            @Override
            public void onFailure(PurchaseError error) {
                notifyError();
            }
        }, true);
    }

    private void fetchIssueDetails(final String publicationId, final IssueList source, final List<Issue> list) {
        // The builder is configured from the fields, not from the purchase result, and must be
        // configured before download is called.
        issueRepository.withIdentifiers(this.publicationId, this.issueId, null);
        issueRepository.download(new CacheCallback() {
            @Override
            public void onIssueReady(PPIssue issue) {
                // The superclass handling runs first. The purchase result is then reported; the
                // downloaded PPIssue is not passed on.
                super.onIssueReady(issue);
                notifySuccess(publicationId, source, list);
            }

            @Override
            public void onFailure(Exception e) {
                // The superclass handling runs first, then the failure is reported without the
                // exception.
                super.onFailure(e);
                notifyError();
            }
        });
    }

    private void notifySuccess(final String publicationId, final IssueList publication, final List<Issue> issues) {
        // The callback field is read when the posted task runs, so a later execute can replace the
        // callback before delivery.
        mainThread.execute(() -> callback.onIssuesLoaded(publicationId, publication, issues));
    }

    private void notifyError() {
        mainThread.execute(() -> callback.onFailed());
    }

}
