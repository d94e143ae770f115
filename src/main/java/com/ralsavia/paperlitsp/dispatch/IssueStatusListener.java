package com.ralsavia.paperlitsp.dispatch;

import com.ralsavia.paperlitsp.model.IssueModel;

/**
 * Listener for the issue update
 *
 */
public interface IssueStatusListener {

    /**
     * Called for one issue at a time to recompute its access state.
     */
    void updateStatus(IssueModel issue);

}
