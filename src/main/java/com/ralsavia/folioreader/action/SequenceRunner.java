/*
 * Runs a list of actions one at a time as a SequentialTask, each step starting the action at that
 * index through its own run.
 */
package com.ralsavia.folioreader.action;

import com.ralsavia.folioreader.SequentialTask;
import com.ralsavia.reader.executor.SafeTaskExecutor;
import com.ralsavia.reader.model.ResultCallback;

import java.util.ArrayList;

public class SequenceRunner extends SequentialTask<Void> {

    private final ArrayList<Action> actions;

    SequenceRunner(SafeTaskExecutor host, ResultCallback<Void> callback, ArrayList<Action> actions) {
        super(host, callback);
        this.actions = actions;
    }

    @Override
    public boolean hasStep(int step) {
        // Stops at the first index past the list or at a null entry; with two actions, steps 0 and
        // 1 run and step 2 reports false.
        return actions.size() > step && actions.get(step) != null;
    }

    @Override
    public void runStep(int step, ResultCallback callback) {
        actions.get(step).run(callback);
    }
}
