/*
 * Holds one process-wide dispatcher and passes it each ad-start or tracking command as that
 * command is constructed.
 */
package com.ralsavia.gap;

import com.ralsavia.gap.advert.AdvStartCommand;
import com.ralsavia.gap.analytics.TrackActionCommand;
import com.ralsavia.gap.analytics.TrackEventCommand;
import com.ralsavia.gap.analytics.TrackStateCommand;

public class GapBridge {

	/**
	 * Null until setDispatcher runs; every route method dereferences it, so it must be set before
	 * any of those commands is built.
	 */
	private static GapDispatcher dispatcher;

	public static void setDispatcher(GapDispatcher gapDispatcher) {
		dispatcher = gapDispatcher;
	}

	public static void routeAdvCommand(AdvStartCommand command) {
		dispatcher.dispatchAdvCommand(command);
	}

	public static void routeTrackAction(TrackActionCommand command) {
		dispatcher.dispatchTrackAction(command);
	}

	public static void routeTrackEvent(TrackEventCommand command) {
		dispatcher.dispatchTrackEvent(command);
	}

	public static void routeTrackState(TrackStateCommand command) {
		dispatcher.dispatchTrackState(command);
	}
}
