/*
 * Command that calls onSearchRequested and then onNotesRequested on the injected ReaderCallbacks
 * with its activity. Injector.inject in the constructor sets that field.
 */
package com.ralsavia.paperlitsp.command;

import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

public class OpenNewsstandSearchCommand extends ActionCommand {

    ReaderCallbacks readerController;

    OpenNewsstandSearchCommand(FragmentActivity activity, String action) {
        super(activity, action);
        Injector.inject(this);
    }

    @Override
    public void execute() {
        readerController.onSearchRequested(activity);
        readerController.onNotesRequested(activity);
    }
}
