/*
 * Initial lifecycle state: it ignores everything except "initialized", which installs
 * InitializedState and then runs the host's onCreate callback.
 */
package com.ralsavia.reader.model.lifecycle;

import com.ralsavia.reader.support.Callback;

public class VoidState implements LifecycleState {

	private final StateHost host;

	public VoidState(StateHost host) {
		this.host = host;
	}

	@Override
	public void onEvent(String event) {
		if( event.equals("initialized") ) {
			host.setState(new InitializedState(host));
			host.callback("onCreate");
		}
	}

	@Override
	public String getName() {
		return "VOID";
	}

	@Override
	public void onEnter(Callback onReady) {
		// NOP
	}

}
