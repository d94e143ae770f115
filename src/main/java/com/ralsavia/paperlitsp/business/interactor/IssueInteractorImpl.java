/*
 * Obtains the publication list by registering a session callback with the purchase manager rather
 * than by calling a service. load rejects a null callback, stores it and dispatches this object.
 * run only adds sessionCallback to the manager. The manager's later onSession or onFailure call is
 * then forwarded through the runner to the stored callback.
 */
package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.domain.PublicationList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;

public class IssueInteractorImpl implements IssueInteractor {

    private final TaskDispatcher dispatcher;
    private final TaskRunner runner;
    private IssueLoadCallback callback;
    private PurchaseManager purchaseManager;

    public IssueInteractorImpl(PurchaseManager purchaseManager,
                               TaskDispatcher dispatcher,
                               TaskRunner runner) {
        this.purchaseManager = purchaseManager;
        this.dispatcher = dispatcher;
        this.runner = runner;
    }

    @Override
    public void load(IssueLoadCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Interactor callback cannot be null!!!");
        }
        this.callback = callback;
        dispatcher.execute(this);
    }

    @Override
    public void run() {
        fetch();
    }

    /**
     * Returns at once; when, and on which thread, the manager calls back is decided by
     * PurchaseManager.
     */
    private void fetch() {
        purchaseManager.addSessionCallback(sessionCallback);
    }

    private void notifySuccess(PublicationList list) {
        runner.execute(() -> callback.onSuccess(list));
    }

    private void notifyError(PurchaseError error) {
        runner.execute(() -> callback.onError(error));
    }

    /**
     * Created together with the instance, so every run registers this same object; it reads the
     * callback field when it fires, not when it is added.
     */
    private PurchaseManager.SessionCallback sessionCallback = new PurchaseManager.SessionCallback() {
        @Override
        public void onSession(PublicationList list) {
            notifySuccess(list);
        }

        @Override
        public void onFailure(PurchaseError error) {
            notifyError(error);
        }
    };
}
