/*
 * Contract for the states of the lifecycle machine: each reacts to string events, reports a name,
 * and may run a ready callback on entry.
 */
package com.ralsavia.reader.model.lifecycle;

import com.ralsavia.reader.support.Callback;

public interface LifecycleState {
	public void onEvent(String event);
	public String getName();
	public void onEnter(Callback onReady);

	public static enum Event {
		START( "start" ),
		STOP( "stop" ),
		PAUSE( "pause" ),
		RESUME( "resume" );

		private final String label;
		private Event( String label ) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}
}
