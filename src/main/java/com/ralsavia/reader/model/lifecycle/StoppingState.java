/*
 * Lifecycle state waiting for a stop to complete: "stopped" moves to StoppedState and finishes the
 * stop, while "start" returns to CreatedState and asks the host to run onStart again.
 */
package com.ralsavia.reader.model.lifecycle;

import com.ralsavia.reader.support.Callback;

public class StoppingState implements LifecycleState {

	private final StateHost host;

	public StoppingState(StateHost host) {
		this.host = host;
	}

	@Override
	public void onEvent(String event) {
		if( event.equals("stopped") ) {
			host.setState(new StoppedState(host));
			host.finishStop();
		} else if( event.equals(Event.START.getLabel()) ) {
			host.setState(new CreatedState(host));
			host.callback("onStart");
		}
	}

	@Override
	public String getName() {
		return "STOPPING";
	}

	@Override
	public void onEnter(Callback onReady) {
		// NOP
	}

}
