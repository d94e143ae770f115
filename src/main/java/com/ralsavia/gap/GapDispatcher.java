/*
 * Declares four methods, one for each command type, that pass an advert-start command or an
 * action, event or state tracking command to whatever implements this interface.
 */
package com.ralsavia.gap;

import com.ralsavia.gap.advert.AdvStartCommand;
import com.ralsavia.gap.analytics.TrackActionCommand;
import com.ralsavia.gap.analytics.TrackEventCommand;
import com.ralsavia.gap.analytics.TrackStateCommand;

public interface GapDispatcher {

	void dispatchAdvCommand(AdvStartCommand command);
	void dispatchTrackAction(TrackActionCommand command);
	void dispatchTrackEvent(TrackEventCommand command);
	void dispatchTrackState(TrackStateCommand command);

}
