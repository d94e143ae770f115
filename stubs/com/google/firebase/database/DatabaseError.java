// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, not served).
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
