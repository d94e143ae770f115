/*
 * On any broadcast, passes the source's pending issues to the status updater with an empty archive
 * list, then clears the source. Clearing comes after dispatch, so the list is still intact while
 * the updater processes it.
 */
package com.ralsavia.paperlitsp.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsavia.paperlitsp.model.IssueModel;

import java.util.ArrayList;
import java.util.List;

public class IssueUpdateReceiver extends BroadcastReceiver {

    private final IssueSource source;

    private IssueStatusUpdater store;

    public IssueUpdateReceiver(IssueSource source, IssueStatusUpdater store) {
        this.source = source;
        this.store = store;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        dispatchIssues(source.getIssues());
        source.clear();
    }

    private void dispatchIssues(List<IssueModel> issues) {
        store.updateStatuses(issues, new ArrayList<>(0));
    }
}
