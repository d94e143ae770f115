/*
 * Tells the injected presenter to handle a search request for the activity, then signals that the
 * view is ready.
 */
package com.ralsavia.paperlitsp.command;

import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

public class LoadPresenterCommand extends ActionCommand {

    ReaderCallbacks presenter;

    LoadPresenterCommand(FragmentActivity activity, String action) {
        super(activity, action);
        Injector.inject(this);
    }

    @Override
    public void execute() {
        // The activity is passed first, before the ready signal that takes no arguments.
        presenter.onSearchRequested(activity);
        presenter.onViewReady();
    }
}
