/*
 * Operations a lifecycle state calls on its owner to swap states and run named callbacks.
 */
package com.ralsavia.reader.model.lifecycle;

public interface StateHost {
	public void setState(LifecycleState state);
	public void finishStop();
	public void notify(String event);
	public void callback(String method);
	public boolean shouldAutoStart();
	public void onStarted();
}
