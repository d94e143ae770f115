/*
 * A single-method listener. newValue is typed Object, so each implementation checks or casts it
 * for the path it watches.
 */
package com.ralsavia.reader.service.firebase;

/**
 * Receives the value of a watched remote configuration path each time it changes (see
 * {@link FirebaseConfigWatcher}).
 */
public interface FirebaseCallback {

    void onValueChanged(Object newValue);
}
