/*
 * Holds the service passed at construction and gives bound clients that same object, with no
 * cross-process marshalling.
 */
package com.ralsavia.paperlitcore.service;

import android.os.Binder;

/**
 * Gives bound clients direct access to the in-process FirebaseDatabaseService instance.
 */
public class FirebaseServiceBinder extends Binder {

    private final FirebaseDatabaseService service;

    public FirebaseServiceBinder(FirebaseDatabaseService service) {
        this.service = service;
    }

    public FirebaseDatabaseService getService() {
        return service;
    }
}
