package com.ralsavia.reader.share;

/**
 * Noop listener for when we don't care about the result
 * of a share action.
 */
public class NoOpShareFinished implements ShareFinishedListener {

    /**
     * Intentionally does nothing.
     */
    @Override
    public void onFinished() {

    }
}
