/*
 * Stand-in for the Firebase Realtime Database client's error. The in-process database (see
 * FirebaseDatabase) has no server to refuse a read or write, so it never makes one.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
