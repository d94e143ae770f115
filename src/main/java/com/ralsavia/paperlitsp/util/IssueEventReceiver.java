/*
 * Listens for archive events by registering the shared ArchiveReceiver with the local broadcast
 * manager on start and unregistering it on stop. Calling stop before start does nothing.
 */
package com.ralsavia.paperlitsp.util;

import android.content.Context;
import android.content.IntentFilter;

import android.support.v4.content.LocalBroadcastManager;
import com.ralsavia.paperlitsp.dispatch.ArchiveReceiver;

public class IssueEventReceiver {

    LocalBroadcastManager receiver;

    private ArchiveReceiver registeredReceiver;

    public IssueEventReceiver(Context context) {
        this.receiver = LocalBroadcastManager.getInstance(context);
    }

    public void start() {
        registerReceivers();
    }

    private void registerReceivers() {
        // The same receiver instance is registered for both actions, so the single
        // unregisterReceiver call in stop removes both registrations.
        registeredReceiver = ArchiveReceiver.getInstance();
        receiver.registerReceiver(
                registeredReceiver,
                new IntentFilter("com.ralsavia.archive.NEW_ISSUE_DOWNLOADED")
        );
        receiver.registerReceiver(
                registeredReceiver,
                new IntentFilter("com.ralsavia.archive.ISSUE_ARCHIVED_DELETED")
        );
    }

    public void stop() {
        // The null check and the reset below make repeated stop calls harmless.
        if (registeredReceiver != null) {
            receiver.unregisterReceiver(registeredReceiver);
            registeredReceiver = null;
        }
    }
}
