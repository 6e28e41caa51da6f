/*
 * Stand-in for the Firebase Realtime Database client's reference to one path; see FirebaseDatabase
 * for the in-process database behind it.
 */
package com.google.firebase.database;

import com.google.gson.Gson;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = String.join("/", FirebaseDatabase.keys(path));
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /** Stores the object's fields (or a plain value) as the subtree here, replacing what was there. */
    public void setValue(Object value, CompletionListener listener) {
        // Gson stores fields, private ones too, whereas Firebase maps public fields and getters.
        database.write(path, new Gson().toJsonTree(value), () -> listener.onComplete(null, this));
    }

    /**
     * This returns nothing here; the real call returns a Task.
     */
    public void removeValue() {
        database.write(path, null, () -> { });
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, false);
    }
}
