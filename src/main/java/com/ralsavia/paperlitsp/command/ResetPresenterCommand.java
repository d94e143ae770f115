/*
 * Tells the injected presenter to handle a search request for the activity, then reports a
 * fragment pause for the same activity.
 */
package com.ralsavia.paperlitsp.command;

import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

public class ResetPresenterCommand extends ActionCommand {

    ReaderCallbacks presenter;

    ResetPresenterCommand(FragmentActivity activity, String action) {
        super(activity, action);
        Injector.inject(this);
    }

    @Override
    public void execute() {
        // The search call comes first; the pause notification follows for the same activity.
        presenter.onSearchRequested(activity);
        presenter.onFragmentPaused(activity);
    }
}
