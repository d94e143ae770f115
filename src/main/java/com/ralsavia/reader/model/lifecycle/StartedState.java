/*
 * Running lifecycle state: "pause" and "resume" only forward to the host's onPause and onResume
 * callbacks without changing state, while "stop" installs StoppingState before invoking onStop, so
 * the stop completes only when "stopped" arrives.
 */
package com.ralsavia.reader.model.lifecycle;

import com.ralsavia.reader.support.Callback;

public class StartedState implements LifecycleState {

	private final StateHost host;

	public StartedState(StateHost host) {
		this.host = host;
	}

	@Override
	public void onEvent(String event) {
		if( event.equals(Event.PAUSE.getLabel()) ) {
			host.callback("onPause");
		} else if( event.equals(Event.RESUME.getLabel()) ) {
			host.callback("onResume");
		} else if( event.equals(Event.STOP.getLabel()) ) {
			host.setState(new StoppingState(host));
			host.callback("onStop");
		}
	}

	@Override
	public String getName() {
		return "STARTED";
	}

	@Override
	public void onEnter(Callback onReady) {
		onReady.execute();
	}

}
