/*
 * Stand-in for the Firebase Realtime Database client's snapshot: the value at one path, as the
 * in-process database (see FirebaseDatabase) held it when the snapshot was taken.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class DataSnapshot {

    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public long getChildrenCount() {
        return value != null && value.isJsonObject() ? value.getAsJsonObject().size() : 0;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            // This is plain string order, so "10" comes before "2"; Firebase sorts integer-like
            // keys numerically first.
            for (String childKey : new TreeSet<>(value.getAsJsonObject().keySet())) {
                children.add(new DataSnapshot(childKey, value.getAsJsonObject().get(childKey)));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return new Gson().fromJson(value, valueType);
    }
}
