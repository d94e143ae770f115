/*
 * Each call does one blocking fetch on the dispatcher and then posts a single runner task. For the
 * two caught exception types, onComplete is therefore always the last listener call, following
 * either onIssueLoaded or showError in the same task.
 */
package com.ralsavia.paperlitsp.domain.interactor;

import com.ralsavia.paperlitcore.api.ApiException;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.domain.ChannelList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;

import java.io.IOException;

/**
 * Loads the list of channels (RalsaviaService.fetchSettings) off the main thread and answers the
 * listener on the main-thread runner.
 */
public class ChannelInteractor {

    private final RalsaviaService service;
    private final TaskDispatcher dispatcher;
    private final TaskRunner runner;

    public ChannelInteractor(RalsaviaService service, TaskDispatcher dispatcher, TaskRunner runner) {
        this.service = service;
        this.dispatcher = dispatcher;
        this.runner = runner;
    }

    /**
     * @param firstCall passed to fetchSettings; true for the first request of a screen
     */
    public void loadChannels(final Listener listener, final boolean firstCall) {
        // Nothing is kept between calls; each call schedules its own fetch with the given flag.
        dispatcher.execute(() -> {
            try {
                final ChannelList channels = service.fetchSettings(firstCall);
                // Both calls run in one runner task, so onComplete follows onIssueLoaded with
                // nothing in between.
                runner.execute(() -> {
                    listener.onIssueLoaded(channels);
                    listener.onComplete();
                });
            } catch (final IOException | ApiException e) {
                runner.execute(() -> {
                    // The error reads the exception's message each time it is asked; an exception
                    // without a message yields null.
                    listener.showError(new PurchaseError() {
                        @Override
                        public String getMessage() {
                            return e.getMessage();
                        }
                    });
                    listener.onComplete();
                });
            }
        });
    }

    public interface Listener {

        void onIssueLoaded(ChannelList result);

        void showError(PurchaseError error);

        void onComplete();
    }
}
