/*
 * Each submit does one blocking call on the dispatcher and then exactly one listener call on the
 * runner: onSuccess when no caught exception was thrown, and onError with the exception's message
 * otherwise.
 */
package com.ralsavia.paperlitsp.domain.interactor;

import com.ralsavia.paperlitcore.api.ApiException;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;

import java.io.IOException;

/**
 * Sends the contact form to the support endpoint (RalsaviaApi.syncPurchase posts from, userName,
 * subject, body and the privacy consent) off the main thread.
 */
public class ContactRepository {

    private final RalsaviaService service;
    private final TaskDispatcher dispatcher;
    private final TaskRunner runner;

    public ContactRepository(RalsaviaService service, TaskDispatcher dispatcher, TaskRunner runner) {
        this.service = service;
        this.dispatcher = dispatcher;
        this.runner = runner;
    }

    public void submit(final String email, final String name, final String subject, final String body,
                       final SubmitListener listener, final boolean privacyAccepted) {
        dispatcher.execute(() -> {
            try {
                // The result is neither returned nor inspected; success means only that the call
                // finished without one of the caught exceptions.
                service.syncPurchase(email, name, subject, body, privacyAccepted);
                // The method reference binds the listener now and calls onSuccess later, on the
                // runner.
                runner.execute(listener::onSuccess);
            } catch (final IOException | ApiException e) {
                runner.execute(() -> listener.onError(new PurchaseError() {
                    @Override
                    public String getMessage() {
                        return e.getMessage();
                    }
                }));
            }
        });
    }

    public interface SubmitListener {

        void onSuccess();

        void onError(PurchaseError error);
    }
}
