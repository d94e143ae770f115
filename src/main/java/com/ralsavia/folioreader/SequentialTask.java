/*
 * Runs numbered steps one after another on a SafeTaskExecutor. start moves index from -1 to 0.
 * Each step that hasStep accepts is posted to the executor and given a callback whose onResult
 * moves to the next step. When hasStep refuses, index returns to -1 and the final callback gets
 * null. A step that never calls its callback stalls the sequence.
 */
package com.ralsavia.folioreader;

import com.ralsavia.reader.executor.SafeTaskExecutor;
import com.ralsavia.reader.model.ResultCallback;

public abstract class SequentialTask<TaskCallbackResultType> {

	private SafeTaskExecutor scheduler;
	private ResultCallback<TaskCallbackResultType> callback;
	private int index;

	public abstract void runStep(int step, ResultCallback<Void> callback);

	public abstract boolean hasStep(int step);

	public SequentialTask(SafeTaskExecutor aScheduler, ResultCallback<TaskCallbackResultType> aCallback) {
		scheduler = aScheduler;
		callback = aCallback;
		index = -1;
	}

	public void start() {
		next();
	}

	private void next() {
		index++;
		if (hasStep(index)) {
			scheduleStep();
		} else {
			finish();
		}
	}

	private void scheduleStep() {
		Runnable instance = new Runnable() {
			@Override
			public void run() {
				ResultCallback<Void> stepCallback = new ResultCallback<Void>() {

					@Override
					public void onResult(Void result) {
						next();
					}

				};
				// index is read when the runnable runs; the next step is scheduled only after this
				// step's callback fires, so the value still matches this step.
				runStep(index, stepCallback);
			}
		};

		scheduler.executeTask(instance);
	}

	private void finish() {
		index = -1;
		if (callback != null) {
			callback.onResult(null);
		}
	}
}
