/*
 * Ties connectivity-change broadcasts to an injected observer through a start/stop lifecycle.
 * start builds a ConnectivityReceiver whose callback asks the observer to send an update,
 * registers it with the given context for CONNECTIVITY_ACTION, and remembers it. stop unregisters
 * each remembered receiver and then has the observer unregister all its listeners.
 */
package com.ralsavia.paperlitsp.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.receiver.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to register the connectivity receiver
 *
 */
public class ConnectivityReceiverRegistrar implements Registrable {

    /**
     * Injected in the constructor; each connectivity event calls sendUpdate on it, and stop calls
     * unregisterAll.
     */
    ConnectivityObserver monitor;

    /**
     * Each start adds one receiver here, so two starts register two receivers.
     */
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final Context context;

    public ConnectivityReceiverRegistrar(Context context) {
        this.context = context;
        Injector.inject(this);
    }


    @Override
    public void start() {
        registerReceiver();
    }

    private void registerReceiver() {
        final ConnectivityReceiver receiver = createReceiver();
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receivers.add(receiver);
    }

    private ConnectivityReceiver createReceiver() {
        return new ConnectivityReceiver(event -> monitor.sendUpdate());
    }

    @Override
    public void stop() {
        // The list is never cleared, so a repeated stop tries the same receivers again. An
        // IllegalArgumentException from an already-unregistered receiver is printed, and the loop
        // goes on to the rest.
        for (BroadcastReceiver receiver : receivers) {
            try {
                this.context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        monitor.unregisterAll();
    }

}
