/*
 * Looks up a publication by name on the dispatcher and turns its first issue into a small-quality
 * cover URL. load checks the callback, stores the name and callback in fields and dispatches this
 * object. run builds the URL and passes it, or null, straight to the callback.
 */
package com.ralsavia.paperlitsp.business.interactor;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.domain.Issue;
import com.ralsavia.paperlitcore.domain.IssueList;
import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.support.UrlResolver;
import com.ralsavia.reader.executor.TaskDispatcher;

public class CoverInteractorImpl implements CoverInteractor {
    private RalsaviaService service;
    private UrlResolver urlResolver;
    private final TaskDispatcher dispatcher;
    private String publicationName;
    private PublicationInfo callback;

    CoverInteractorImpl(RalsaviaService service, UrlResolver urlResolver, TaskDispatcher dispatcher) {
        this.service = service;
        this.urlResolver = urlResolver;
        this.dispatcher = dispatcher;
    }

    @Override
    public void load(String publicationName, PublicationInfo callback) {
        if (callback==null) {
            throw new IllegalArgumentException("Interactor callback cannot be null");
        }
        this.publicationName = publicationName;
        this.callback = callback;
        dispatcher.execute(this);
    }

    @Override
    public void run() {
        // Stays null when the list is empty, when the first issue is null or when any exception is
        // thrown, so the callback then receives null.
        String uri = null;
        try {
            IssueList issueList = this.service.fetchPublicationByName(publicationName);
            // Only index 0 is used: for a list of three issues the URL comes from the first one.
            if (issueList.getIssueCount()>0) {
                Issue issue = issueList.getIssue(0);
                if (issue!=null) {
                    String quality = "small";
                    // The variant ID is requested for the for-sale access state with the issue's
                    // own free flag and null as the third argument.
                    uri = urlResolver.buildUrlWithName(issue.getUniqueId(), issue.getVariantId(IssueAccessState.FORSALE, issue.isFree(), null), publicationName, issue.getIssueId(), quality);
                }
            }
        } catch (Exception x) {
            ThrowableExtension.printStackTrace(x);
        }
        // Called directly on the thread running run, not through a runner, and reached on every
        // path because all exceptions are caught above.
        this.callback.onResult(uri);
    }

}
