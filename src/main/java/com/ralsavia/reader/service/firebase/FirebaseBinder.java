/*
 * Carries a reference to the FirebaseService that created it, so a client bound in the same
 * process can reach the service object through getService.
 */
package com.ralsavia.reader.service.firebase;

import android.os.Binder;

/**
 * Binder handed out by {@link FirebaseService}.
 */
public class FirebaseBinder extends Binder {

    private final FirebaseService service;

    public FirebaseBinder(FirebaseService service) {
        this.service = service;
    }

    public FirebaseService getService() {
        return service;
    }
}
