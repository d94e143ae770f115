/*
 * Lifecycle state after creation: "start" only asks the host to run onStart, the "started" event
 * moves to StartedState and notifies the host, and "stop" moves straight to StoppedState.
 */
package com.ralsavia.reader.model.lifecycle;

import com.ralsavia.reader.support.Callback;

public class CreatedState implements LifecycleState {

	private final StateHost host;

	public CreatedState(StateHost host) {
		this.host = host;
		// This runs before any caller has installed this state, so onStart fires first.
		if( host.shouldAutoStart() ) {
			this.onEvent(Event.START.getLabel());
		}
	}

	@Override
	public void onEvent(String event) {
		if( event.equals("started") ) {
			host.setState(new StartedState(host));
			host.onStarted();
		} else if( event.equals(Event.START.getLabel()) ) {
			host.callback("onStart");
		} else if( event.equals(Event.STOP.getLabel()) ) {
			host.setState(new StoppedState(host));
			host.finishStop();
		}
	}

	@Override
	public String getName() {
		return "CREATED";
	}

	@Override
	public void onEnter(Callback onReady) {
		onReady.execute();
	}

}
