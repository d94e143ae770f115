/*
 * Registers broadcast receivers for one custom action on the given context, keeps them in a list,
 * and lets callers fire that action or unregister them. An OfflineReceiver is registered in the
 * constructor, so a fresh observer already has one listener before any caller adds more.
 */
package com.ralsavia.paperlitsp.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.support.OfflineReceiver;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityObserver {

    public static final String BROADCAST_ACTION = "com.ralsavia.paperlitsp.receivers.connectivityObserver";

    private final List<BroadcastReceiver> receivers;
    private final Context context;

    public ConnectivityObserver(Context context) {
        receivers = new ArrayList<>();
        this.context = context;

        registerReceiver(new OfflineReceiver());
    }

    /**
     * Registering and recording happen together, so unregisterAll can release every receiver added
     * here.
     */
    public void registerReceiver(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(BROADCAST_ACTION);
        context.registerReceiver(receiver, filter);
        receivers.add(receiver);
    }

    public void sendUpdate() {
        Intent intent = new Intent(BROADCAST_ACTION);

        // Sent as a global broadcast through Context.sendBroadcast, not a local one.
        context.sendBroadcast(intent);
    }

    public void unregisterAll() {
        try {

            // An IllegalArgumentException from any receiver is caught outside the loop and
            // printed.
            for (BroadcastReceiver receiver : receivers) {
                context.unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
