/*
 * Watches a Firebase child path and passes each new value to an optional FirebaseCallback. It does
 * this through a FirebaseConfigReceiver, which binds to FirebaseService once the configuration
 * update broadcast arrives.
 */
package com.ralsavia.reader.service.firebase;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.logging.Logger;

public class FirebaseConfigWatcher {

    private final String path;
    private final Context context;

    private FirebaseConfigReceiver receiver;
    private FirebaseCallback callback;

    public FirebaseConfigWatcher(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public FirebaseConfigWatcher(String path, Context context, FirebaseCallback callback) {
        this(context, path);
        this.callback = callback;
    }

    /**
     * Calling register again unregisters the old receiver and replaces it, so one listener stays
     * attached. The listener reads callback when a value arrives, so values that come after
     * unregister clears it are dropped.
     */
    public void register() {
        if (receiver != null) {
            receiver.unregister();
        }

        receiver = new FirebaseConfigReceiver(context, path, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Object data = dataSnapshot.getValue();

                if (callback != null) {
                    callback.onValueChanged(data);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Logger.error(firebaseError.getMessage());
            }
        });

        // register the new receiver only while the app is paused
        if (PPApplication.getInstance().isPaused()) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("FirebaseService.configurationUpdate"));
        }
    }

    /**
     * Needs an earlier register call, because receiver is used here without a null check.
     */
    public void unregister() {
        callback = null;
        receiver.unregister();
    }
}
