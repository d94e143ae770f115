/*
 * Watches one per-device node of a Firebase Realtime Database and rebroadcasts each change inside
 * the app. startService carries the database URL as the Intent data. onStartCommand builds the
 * reference and registers this service as its ValueEventListener. onDataChange turns map values
 * into a JSON string and sends it with LocalBroadcastManager. connectToDatabase and onUnbind share
 * the reference, and onUnbind detaches the listener; listening resumes only on a later start
 * command, not on rebinding.
 */
package com.ralsavia.paperlitcore.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralsavia.paperlitcore.manager.DeviceIdManager;
import com.ralsavia.reader.support.FirebaseConfigParser;
import com.ralsavia.reader.logging.Logger;

import java.util.Map;

import org.json.JSONException;

/**
 * This service listens to Firebase database value changes, using a path that ends with<br/>
 * DeviceIdManager.getDeviceId(), and broadcasts every update locally.
 *
 * Listening starts as soon as the service is started with a database url and
 * stops when the client unbinds.
 */
public class FirebaseDatabaseService extends Service implements ValueEventListener {

    private FirebaseServiceBinder binder;
    private DatabaseReference databaseReference;

    public static void startService(Context context, String databaseUrl) {
        Intent intent = new Intent(context, FirebaseDatabaseService.class);
        intent.setData(Uri.parse(databaseUrl));
        context.startService(intent);
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. Binding alone never connects, because only
     * onStartCommand reads a URL.
     */
    public static boolean bindService(Context context, ServiceConnection connection) {
        return context.bindService(new Intent(context, FirebaseDatabaseService.class), connection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // One binder is created lazily and handed to every client.
        if (binder == null) {
            binder = new FirebaseServiceBinder(this);
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (databaseReference != null) {
            databaseReference.removeEventListener(this);
            databaseReference = null;
        }
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without data, is ignored. The platform can restart a sticky
        // service with a null intent.
        if (intent != null && intent.getData() != null) {
            connectToDatabase(intent.getData());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void connectToDatabase(Uri databaseUrl) {
        databaseReference = FirebaseDatabase.getInstance(new Uri.Builder().scheme(databaseUrl.getScheme())
                .authority(databaseUrl.getHost()).toString()).getReference();
        for (String path : databaseUrl.getPathSegments()) {
            databaseReference = databaseReference.child(path);
        }
        databaseReference = databaseReference.child(DeviceIdManager.getInstance().getDeviceId(this));
        databaseReference.addValueEventListener(this);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Object value = dataSnapshot.getValue();
        // Only map values are forwarded. A null value for a missing node, or a scalar value, is
        // dropped without a broadcast.
        if (value instanceof Map) {
            Logger.debug("Firebase.onDataChange" + value.toString());
            try {
                String json = new FirebaseConfigParser((Map) value).toString();
                // Receivers must register for this action and read the JSON from this extra. A
                // local broadcast stays inside the process.
                Intent intent = new Intent("FirebaseDatabaseService.updateIntent");
                intent.putExtra("FirebaseDatabaseService.updateDataIntent", json);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } catch (JSONException jsonException) {
                Logger.error("Exception parsing the FireBase configuration update: " +
                        jsonException.getMessage());
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        Logger.debug("Firebase.onCancelled" + error.getMessage());
    }

}
