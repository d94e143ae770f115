/*
 * Fetches a search hit list for an entity ID and type name on the dispatcher and reports it
 * through the runner. load stores the callback, ID and name, then dispatches this object. run
 * calls fetchEntity with the stored values. It then posts the list to the callback, or a
 * PurchaseError built from the message of an IOException or ApiException.
 */
package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.api.ApiException;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.domain.SearchHitList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;

import java.io.IOException;

public class PageInteractorImpl implements PageInteractor {
    private final TaskDispatcher dispatcher;
    private final TaskRunner runner;
    private final RalsaviaService service;
    /**
     * A primitive, so before any load it is 0 rather than null.
     */
    private int entityId;
    private String entityName;
    private PageCallback callback;

    public PageInteractorImpl(TaskDispatcher dispatcher, TaskRunner runner, RalsaviaService service) {
        this.dispatcher = dispatcher;
        this.runner = runner;
        this.service = service;
    }

    @Override
    public void load(PageCallback callback, int entityId, String entityName) {
        this.callback = callback;
        this.entityId = entityId;
        this.entityName = entityName;
        dispatcher.execute(this);
    }

    @Override
    public void run() {
        // Unchecked exceptions are not caught here, and when one is thrown neither callback method
        // is called.
        try {
            notifySuccess(service.fetchEntity(entityId,entityName));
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
     * Wraps the callback call in a Runnable so it runs on the runner, not on the dispatcher
     * thread; load accepts a null callback, which would fail only at this point.
     */
    void notifySuccess(SearchHitList list) {
        runner.execute(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(list);
            }
        });
    }

    void notifyError(PurchaseError error) {
        runner.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
