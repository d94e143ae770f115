/*
 * Lifecycle state between initialization and creation: the "created" event installs a
 * CreatedState, which may itself auto-start, and "stop" moves directly to StoppedState and
 * finishes stopping; other events are ignored.
 */
package com.ralsavia.reader.model.lifecycle;

import com.ralsavia.reader.support.Callback;

public class InitializedState implements LifecycleState {

	private final StateHost host;

	public InitializedState(StateHost host) {
		this.host = host;
	}

	@Override
	public void onEvent(String event) {
		if( event.equals("created") ) {
			host.setState(new CreatedState(host));
		} else if( event.equals(Event.STOP.getLabel()) ) {
			host.setState(new StoppedState(host));
			host.finishStop();
		}
	}

	@Override
	public String getName() {
		return "INITIALIZED";
	}

	@Override
	public void onEnter(Callback onReady) {
		// NOP
	}

}
