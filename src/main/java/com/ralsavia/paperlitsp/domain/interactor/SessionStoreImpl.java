/*
 * Runs clearSession on the dispatcher and returns at once; the background task captures the
 * caller's Context.
 */
package com.ralsavia.paperlitsp.domain.interactor;

import android.content.Context;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitsp.business.interactor.SessionStore;
import com.ralsavia.reader.executor.TaskDispatcher;

/**
 * Sends the dismissed modal id to the server (RalsaviaService.clearSession) off the main thread.
 */
public class SessionStoreImpl implements SessionStore {

    private final RalsaviaService service;
    private final TaskDispatcher dispatcher;

    public SessionStoreImpl(RalsaviaService service, TaskDispatcher dispatcher) {
        this.service = service;
        this.dispatcher = dispatcher;
    }

    @Override
    public void markDismissed(final Context context, final String modalId) {
        // Any outcome or exception stays on the dispatcher thread, and nothing is reported back.
        dispatcher.execute(() -> service.clearSession(context, modalId));
    }
}
