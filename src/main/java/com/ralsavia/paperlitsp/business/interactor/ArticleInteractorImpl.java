/*
 * Fetches a search result list for an article ID and language on the dispatcher, then reports the
 * outcome through the runner. load stores its arguments in fields and hands this object to the
 * dispatcher. The dispatcher's call to run reads those fields, calls the service and routes either
 * the list or an error to the callback. Both IOException and ApiException become a PurchaseError
 * whose message is the exception's message.
 */
package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.api.ApiException;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.domain.SearchResultList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;

import java.io.IOException;

public class ArticleInteractorImpl implements ArticleInteractor {
    private final TaskDispatcher dispatcher;
    private final TaskRunner runner;
    private final RalsaviaService service;
    /**
     * Set by load and read by run, so run sees the values from the latest load call.
     */
    private String articleId;
    private String language;
    private ArticleCallback callback;

    public ArticleInteractorImpl(TaskDispatcher dispatcher, TaskRunner runner, RalsaviaService service) {
        this.dispatcher = dispatcher;
        this.runner = runner;
        this.service = service;
    }

    @Override
    public void load(String articleId, String language, ArticleInteractor.ArticleCallback callback) {
        this.callback = callback;
        this.articleId = articleId;
        this.language = language;
        dispatcher.execute(this);
    }

    @Override
    public void run() {
        // Only the two checked exception types are caught; any unchecked exception from the
        // service leaves run without notifying the callback.
        try {
            notifySuccess(service.fetchAccount(articleId,language));
        } catch (IOException x) {
            notifyError(new PurchaseError() {
                @Override
                public String getMessage() {
                    return x.getMessage();
                }
            });
        } catch (ApiException x) {
            notifyError(new PurchaseError() {
                @Override
                public String getMessage() {
                    return x.getMessage();
                }
            });
        }
    }

    /**
     * Passes the callback call to the runner instead of calling it on the dispatcher thread; the
     * callback stored by load must not be null by the time the runner executes this.
     */
    void notifySuccess(SearchResultList list) {
        runner.execute(() -> callback.onSuccess(list));
    }

    void notifyError(PurchaseError error) {
        runner.execute(() -> callback.onError(error));
    }
}
