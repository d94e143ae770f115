/*
 * Static setters that store the channel interactor and the presenter in a SelectChannelCommand.
 * Each call overwrites the current value.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.paperlitsp.domain.interactor.ChannelInteractor;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

public final class SelectChannelCommandInjector {
    public static void setInteractor(SelectChannelCommand instance, ChannelInteractor value) {
        instance.interactor = value;
    }

    public static void setPresenter(SelectChannelCommand instance, ReaderCallbacks value) {
        instance.presenter = value;
    }
}
