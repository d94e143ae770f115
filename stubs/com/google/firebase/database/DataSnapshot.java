// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database, not served): the value at a
// database location.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    public DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
