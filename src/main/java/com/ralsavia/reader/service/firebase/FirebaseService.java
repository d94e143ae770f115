/*
 * Started with a database URL as intent data, it listens at that root. On the first map-valued
 * snapshot it converts the map with FirebaseConfigParser, sends it as a local
 * "FirebaseService.configurationUpdate" broadcast and stops listening. Bound clients then add or
 * remove listeners on child paths of the same root.
 */
package com.ralsavia.reader.service.firebase;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.ralsavia.reader.support.FirebaseConfigParser;
import com.ralsavia.reader.logging.Logger;

import java.util.Map;

import org.json.JSONException;

public class FirebaseService extends Service implements ValueEventListener {

    private FirebaseBinder binder;
    private Firebase firebase;
    /**
     * True while the first usable configuration is still awaited. Each start command sets it
     * again, and onDataChange clears it after broadcasting once.
     */
    private boolean pending = true;

    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            binder = new FirebaseBinder(this);
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Once the reference is dropped here, addListener and removeListener need a new start
        // command with a URL before they can be used.
        firebase = null;
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        pending = true;
        if (intent != null && intent.getData() != null) {
            Uri firebase_url = intent.getData();

            Firebase.setAndroidContext(this);
            firebase = new Firebase(firebase_url.toString());
            firebase.addValueEventListener(this);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Object config = dataSnapshot.getValue();
        // Values that are not maps, such as null for a missing node, are ignored, and the listener
        // stays attached for a later change.
        if (pending && config instanceof Map) {
            // send custom broadcast of configuration file
            Logger.debug("Firebase.onDataChange" + config.toString());
            try {
                String configuration = new FirebaseConfigParser((Map)config).toString();

                Intent i = new Intent("FirebaseService.configurationUpdate");
                i.putExtra("FirebaseService.configuration", configuration);
                LocalBroadcastManager.getInstance(this).sendBroadcast(i);

            } catch (JSONException e) {
                Logger.error("Exception parsing the FireBase configuration update: " + e.getMessage());
            }
            // The listener is removed even when parsing fails, so a bad configuration is not tried
            // again until the next start command.
            dataSnapshot.getRef().removeEventListener(this);
            pending = false;
        }
    }

    @Override
    public void onCancelled(FirebaseError firebaseError) {
        Logger.debug("Firebase.onCancelled" + firebaseError.getMessage());
    }

    public ValueEventListener addListener(ValueEventListener listener, String path) {
        Firebase item = firebase.child(path);
        if (item != null) {
            return item.addValueEventListener(listener);
        } else {
            return null;
        }
    }

    public void removeListener(ValueEventListener listener, String path) {
        firebase.child(path).removeEventListener(listener);
    }
}
