// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database, not rebuilt): one
// instance per database URL.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();

    private final String url;

    private FirebaseDatabase(String url) {
        this.url = url;
    }

    /**
     * Any url, even null, gets an instance here, whereas Firebase throws a DatabaseException on a
     * URL it cannot parse.
     */
    public static synchronized FirebaseDatabase getInstance(String url) {
        FirebaseDatabase database = INSTANCES.get(url);
        if (database == null) {
            database = new FirebaseDatabase(url);
            INSTANCES.put(url, database);
        }
        return database;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(url, "");
    }
}
