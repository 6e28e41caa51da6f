/*
 * Stand-in for the Firebase Realtime Database client, which the registries here do not serve: a
 * working database kept in this process. One JSON tree is shared by every reference; a write
 * replaces the subtree at its path (null or empty removes it, and parents left empty go too);
 * children come in key order; a value listener gets the current snapshot at once and again after
 * every change at, below or above its path until it is removed; callbacks are posted to the main
 * thread, as the real client does, and none reaches a listener once it is removed. Nothing is
 * stored on disk or sent to a server.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final JsonObject root = new JsonObject();
    private final List<String> listenerPaths = new ArrayList<>();
    private final List<ValueEventListener> listeners = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /**
     * Keys are not checked here, while Firebase rejects keys holding '.', '#', '$', '[' or ']'.
     */
    static List<String> keys(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    /** A copy of the value at path, so a snapshot keeps what it saw; null when nothing is there. */
    private JsonElement read(String path) {
        JsonElement node = root;
        for (String key : keys(path)) {
            node = node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
            if (node == null) {
                return null;
            }
        }
        return node.isJsonObject() && node.getAsJsonObject().size() == 0 ? null : node.deepCopy();
    }

    synchronized void write(String path, JsonElement value, Runnable then) {
        List<String> keys = keys(path);
        JsonObject parent = root;
        for (String key : keys.subList(0, keys.size() - 1)) {
            if (!(parent.get(key) instanceof JsonObject)) {
                parent.add(key, new JsonObject());
            }
            parent = parent.getAsJsonObject(key);
        }
        parent.add(keys.get(keys.size() - 1), value);
        prune(root, keys);
        for (int i = 0; i < listeners.size(); i++) {
            String watched = listenerPaths.get(i) + "/";
            if (watched.startsWith(path + "/") || (path + "/").startsWith(watched)) {
                post(listenerPaths.get(i), listeners.get(i), true);
            }
        }
        // This runs after the listener callbacks are posted, while the real client calls it once
        // the server confirms the write.
        mainThread.post(then);
    }

    /** Drops the nulls and empty objects along keys, deepest first. */
    private static void prune(JsonObject node, List<String> keys) {
        JsonElement child = node.get(keys.get(0));
        if (child instanceof JsonObject && keys.size() > 1) {
            prune((JsonObject) child, keys.subList(1, keys.size()));
        }
        if (child == null || child.isJsonNull()
                || (child instanceof JsonObject && ((JsonObject) child).size() == 0)) {
            node.remove(keys.get(0));
        }
    }

    synchronized void listen(String path, ValueEventListener listener, boolean keep) {
        if (keep) {
            listenerPaths.add(path);
            listeners.add(listener);
        }
        post(path, listener, keep);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) == listener && listenerPaths.get(i).equals(path)) {
                listeners.remove(i);
                listenerPaths.remove(i);
            }
        }
    }

    private synchronized boolean listening(ValueEventListener listener) {
        return listeners.contains(listener);
    }

    /** A kept listener is called only if it is still listening when the callback runs. */
    private void post(String path, ValueEventListener listener, boolean keep) {
        List<String> keys = keys(path);
        DataSnapshot snapshot = new DataSnapshot(keys.isEmpty() ? null : keys.get(keys.size() - 1), read(path));
        mainThread.post(() -> {
            if (!keep || listening(listener)) {
                listener.onDataChange(snapshot);
            }
        });
    }
}
