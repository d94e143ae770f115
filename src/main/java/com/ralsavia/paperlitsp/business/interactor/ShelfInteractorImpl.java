/*
 * Loads the user's billing profile and the catalog on the dispatcher and hands both to the
 * callback through the runner in a single call. load stores the callback and dispatches this
 * object. run fetches the profile first and the catalog second, keeping both in fields that
 * notifySuccess reads later.
 */
package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.api.ApiException;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.domain.BillingInfo;
import com.ralsavia.paperlitcore.domain.ModalInfo;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;

import java.io.IOException;

public class ShelfInteractorImpl implements ShelfInteractor {

    private final TaskDispatcher dispatcher;
    private final TaskRunner runner;
    private ModalInfo modalInfo;
    private BillingInfo billingInfo;
    private AuthCallback callback;
    private final RalsaviaService service;

    public ShelfInteractorImpl(RalsaviaService service, TaskDispatcher dispatcher, TaskRunner runner) {
        this.service = service;
        this.dispatcher = dispatcher;
        this.runner = runner;
    }

    @Override
    public void load(AuthCallback callback) {
        this.callback = callback;
        dispatcher.execute(this);
    }

    @Override
    public void run() {
        try {
            // If the profile call throws, the catalog is never requested and only onError fires.
            billingInfo = service.getUserProfile();
            modalInfo = service.fetchCatalog();
            notifySuccess();
        } catch (IOException x) {
            notifyError(new PurchaseError() {
                @Override
                public String getMessage() {
                    return x.getMessage();
                }
            });
        } catch (ApiException x) {
            // The ApiException path builds the same kind of PurchaseError as the IOException path,
            // exposing only the exception's message.
            notifyError(new PurchaseError() {
                @Override
                public String getMessage() {
                    return x.getMessage();
                }
            });
        }
    }

    @Override
    public void refresh() {
    }

    /**
     * The lambda reads billingInfo and modalInfo when the runner executes it, not when it is
     * posted.
     */
    private void notifySuccess() {
        runner.execute(() -> callback.onSuccess(billingInfo, modalInfo));
    }

    private void notifyError(PurchaseError error) {
        runner.execute(() -> callback.onError(error));
    }
}
