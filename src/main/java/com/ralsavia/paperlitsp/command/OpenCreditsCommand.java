/*
 * Command that calls onSearchRequested and then onFragmentStopped on the injected ReaderCallbacks
 * with its activity. The field is set by Injector.inject in the constructor.
 */
package com.ralsavia.paperlitsp.command;

import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

public class OpenCreditsCommand extends ActionCommand {

    ReaderCallbacks readerController;

    OpenCreditsCommand(FragmentActivity activity, String action) {
        super(activity, action);
        Injector.inject(this);
    }

    @Override
    public void execute() {
        readerController.onSearchRequested(activity);
        readerController.onFragmentStopped(activity);
    }
}
