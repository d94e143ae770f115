/*
 * Waits for one local broadcast, then binds to FirebaseService and attaches its ValueEventListener
 * at a child path. unregister detaches the listener, unbinds and clears the context. The
 * connection callbacks and unregister share the service and bound fields.
 */
package com.ralsavia.reader.service.firebase;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.firebase.client.ValueEventListener;

public class FirebaseConfigReceiver extends BroadcastReceiver {

    private final String path;
    private final ValueEventListener listener;

    private Context context;
    private FirebaseService service;
    private boolean bound;

    /**
     * On connect, the listener is added before bound is set. bound is what lets unregister call
     * unbindService.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            FirebaseBinder binder = (FirebaseBinder)service;
            FirebaseConfigReceiver.this.service = binder.getService();

            // add listener to the service
            FirebaseConfigReceiver.this.service.addListener(listener, path);

            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            FirebaseConfigReceiver.this.service = null;
            bound = false;
        }
    };

    public FirebaseConfigReceiver(Context context, String path, ValueEventListener listener) {
        this.context = context;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // remove receiver from the local broadcast manager
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

        // The receiver unregisters itself on the first broadcast, so later broadcasts do not bind
        // again. Binding is skipped once unregister has cleared the context.
        if (this.context != null) {
            Intent i = new Intent(this.context, FirebaseService.class);
            this.context.bindService(i, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Works whether or not a connection was made: the listener is removed only if a service was
     * obtained, and unbindService runs only while bound.
     */
    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

        if (service != null) {
            service.removeListener(listener, path);
        }

        if (connection != null && bound) {
            context.unbindService(connection);
        }

        connection = null;
        context = null;
    }

}
