/*
 * Command that first calls onSearchRequested on the injected ReaderCallbacks, then passes the
 * session's publication ids to onIssuesLoaded. Both fields are set by Injector.inject in the
 * constructor.
 */
package com.ralsavia.paperlitsp.command;

import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

import java.util.List;

public class OpenBookmarksCommand extends ActionCommand {

    ReaderCallbacks readerController;
    PurchaseManager feedRepository;

    OpenBookmarksCommand(FragmentActivity activity, String action) {
        super(activity, action);
        Injector.inject(this);
    }

    @Override
    public void execute() {
        readerController.onSearchRequested(activity);
        // The ids are read at execute time, so they reflect the session as it is at that moment.
        List<String> items = feedRepository.getSession().getPublicationIds();
        readerController.onIssuesLoaded(activity, items);
    }
}
