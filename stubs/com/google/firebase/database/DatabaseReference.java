// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, not rebuilt). There is
// no database server here, so, as when offline, registered listeners wait and hear nothing.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners are only stored, never called; Firebase sends them the value and each change.
 */
public class DatabaseReference {

    private final String url;
    private final String path;
    private final List<ValueEventListener> listeners = new ArrayList<>();

    DatabaseReference(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(url, path + "/" + pathString);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
