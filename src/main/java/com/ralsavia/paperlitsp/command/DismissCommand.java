/*
 * Broadcasts a fixed dismiss action through LocalBroadcastManager, so only receivers registered in
 * this app process receive it.
 */
package com.ralsavia.paperlitsp.command;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

public class DismissCommand extends ActionCommand {

    DismissCommand(FragmentActivity activity, String action) {
        super(activity, action);
    }

    @Override
    public void execute() {
        // The broadcast is skipped when there is no activity to act as the context.
        if (activity != null) {
            Intent intent = new Intent("DismissDialogCommand.dismiss");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }
}
