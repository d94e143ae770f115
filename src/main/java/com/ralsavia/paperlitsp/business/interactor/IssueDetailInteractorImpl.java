/*
 * Reads an issue file from the page cache on the dispatcher and parses it into a table of
 * contents, which is delivered through the runner. load rejects a null callback, stores the issue
 * name and callback, then dispatches this object. run calls fetch, which gets the file and builds
 * the TableOfContents from it. An IOException from either step reaches the callback as a
 * PurchaseError carrying the exception's message.
 */
package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.reader.model.issue.TableOfContents;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;

import java.io.File;
import java.io.IOException;

public class IssueDetailInteractorImpl implements IssueDetailInteractor {

    private final TaskDispatcher dispatcher;
    /**
     * Holds the issueName from the latest load call; it is the key passed to the page cache.
     */
    private String issueId;
    private final TaskRunner runner;
    private IssueDetailCallback callback;
    private final PageCache pageCache;

    /**
     * Constructor.
     *
     * @param dispatcher   the dispatcher
     * @param runner       the runner
     * @param pageCache    the page cache
     */
    public IssueDetailInteractorImpl(TaskDispatcher dispatcher, TaskRunner runner, PageCache pageCache) {
        this.dispatcher = dispatcher;
        this.runner = runner;
        this.pageCache = pageCache;
    }

    @Override
    public void load(String issueName, IssueDetailCallback issueDetailCallback) {
        if (issueDetailCallback == null) {
            throw new IllegalArgumentException("Interactor callback cannot be null.");
        }
        this.issueId = issueName;
        this.callback = issueDetailCallback;
        dispatcher.execute(this);
    }

    @Override
    public void run() {
        try {
            // With a null issue name nothing is fetched and neither callback method is called.
            if (issueId != null) {
                fetch();
            }
        } catch (IOException x) {
            notifyError(new PurchaseError() {
                @Override
                public String getMessage() {
                    return x.getMessage();
                }
            });
        }
    }

    /**
     * Runs on the dispatcher thread; the result of setDataFromFile is cast back to TableOfContents
     * before it is handed on.
     */
    private void fetch() throws IOException {
        // The second argument passed to getCachedFileSync is always true.
        File issueFile = pageCache.getCachedFileSync(issueId, true);
        notifySuccess((TableOfContents) new TableOfContents().setDataFromFile(issueFile));
    }

    /**
     * Both notify methods post to the runner, so the callback runs there rather than on the
     * dispatcher thread.
     */
    private void notifySuccess(final TableOfContents tableOfContents) {
        runner.execute(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(tableOfContents);
            }
        });
    }

    private void notifyError(final PurchaseError error) {
        runner.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
