/*
 * Counts completions down from a fixed limit and notifies the callback once, on the step to zero;
 * subclasses override notifyCallback to change what happens then.
 */
package com.ralsavia.folioreader.helper;

import com.ralsavia.reader.model.ResultCallback;

public class CountdownCallback<CallbackResultType> {
	
	private int remainingCount;
	
	protected ResultCallback<CallbackResultType> callback;
	
	public CountdownCallback(int limit, ResultCallback<CallbackResultType> callback) {
		remainingCount = limit;
		this.callback = callback; 
	}
	
	public void countDown() {
		remainingCount--;
		// A limit of zero never fires, because the first call already goes below zero.
		if(remainingCount == 0 && callback != null) {
			notifyCallback();
		}
	}
	

	protected void notifyCallback() {
		callback.onResult(null);
	}

}
