/*
 * Terminal lifecycle state: it keeps no host reference, ignores every event and does nothing on
 * entry, so no transition leaves it.
 */
package com.ralsavia.reader.model.lifecycle;

import com.ralsavia.reader.support.Callback;

public class StoppedState implements LifecycleState {

	public StoppedState(StateHost host) {
		// NOP
	}

	@Override
	public void onEvent(String event) {
		// NOP
	}

	@Override
	public String getName() {
		return "STOPPED";
	}

	@Override
	public void onEnter(Callback onReady) {
		// NOP
	}

}
