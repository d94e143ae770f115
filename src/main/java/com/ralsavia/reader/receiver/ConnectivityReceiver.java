/*
 * Turns each connectivity broadcast into one boolean call on the listener given at construction.
 */
package com.ralsavia.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Handles notifications for internet connectivity. Implement ConnectivityListener
 * to receive callbacks.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public interface ConnectivityListener {

        void onConnectivityChanged(boolean connected);
    }

    private ConnectivityListener listener;

    public ConnectivityReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra defaults to false, so a broadcast without it is reported as connected;
        // the listener is told true unless the system says there is no connectivity.
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        listener.onConnectivityChanged(!noConnectivity);
    }

}
