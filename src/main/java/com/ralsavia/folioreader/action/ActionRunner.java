/*
 * Repeats one action's doAction as a SequentialTask, one step per loop, limited by the action's
 * loopCount.
 */
package com.ralsavia.folioreader.action;

import com.ralsavia.folioreader.SequentialTask;
import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.reader.executor.SafeTaskExecutor;
import com.ralsavia.reader.model.ResultCallback;

public class ActionRunner extends SequentialTask<Void> {

    private final Action action;

    ActionRunner(SafeTaskExecutor host, ResultCallback<Void> callback, Action action) {
        super(host, callback);
        this.action = action;
    }

    @Override
    public boolean hasStep(int step) {
        // A loopCount of -1 repeats without limit; otherwise step is a zero-based loop index, so
        // loopCount 3 allows steps 0 to 2, and 0 or any other negative count allows none.
        boolean hasStep = action.getLoopCount() == -1
                || (action.getLoopCount() > 0 && step < action.getLoopCount());
        if (hasStep) {
            OverlayData overlay = action.findTarget();
            if (overlay != null) {
                // Tells the target which action is now driving it.
                overlay.setActiveAction(action);
            }
        }
        return hasStep;
    }

    @Override
    public void runStep(int step, ResultCallback callback) {
        action.doAction(callback);
    }
}
