/*
 * Sends an analytics event built from the action's query parameters. The "eventName" entry is
 * taken out as the event name, and the remaining pairs are passed to the injected EventTracker.
 */
package com.ralsavia.paperlitsp.command;

import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.tracking.EventTracker;

import java.util.Map;

public final class TrackEventCommand extends ActionCommand {

    public EventTracker analytics;

    public TrackEventCommand(FragmentActivity activity, String action) {
        super(activity, action);
        Injector.inject(this);
    }

    @Override
    public void execute() {
        Map actionFields = getQueryParams();

        // For "eventName=open&section=news" the name is "open" and the map sent is {section=news}.
        // Without that key the name is null.
        String eventName = (String)actionFields.remove("eventName");
        EventTracker tracker = this.analytics;

        tracker.trackEventMap(eventName, actionFields);
    }
}
