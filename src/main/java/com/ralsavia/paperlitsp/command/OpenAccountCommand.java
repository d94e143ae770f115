/*
 * Command that hands its activity to onFragmentDestroyed on the injected ReaderCallbacks.
 * Injector.inject in the constructor sets that field before execute can run.
 */
package com.ralsavia.paperlitsp.command;

import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

public class OpenAccountCommand extends ActionCommand {

    ReaderCallbacks readerController;

    OpenAccountCommand(FragmentActivity activity, String action) {
        super(activity, action);
        Injector.inject(this);
    }

    @Override
    public void execute() {
        readerController.onFragmentDestroyed(activity);
    }
}
