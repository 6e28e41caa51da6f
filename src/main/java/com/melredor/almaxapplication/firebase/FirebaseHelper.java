/*
 * Hands out Realtime Database references for the "data" and "user" paths of the default database,
 * and builds node names from the device ID followed by the current epoch milliseconds.
 */
package com.melredor.almaxapplication.firebase;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melredor.almaxapplication.util.AlmaxUtil;

public class FirebaseHelper {

    private static FirebaseDatabase getInstance(){
        return FirebaseDatabase.getInstance();
    }
    public static DatabaseReference getRootNode() {
        return getInstance().getReference("data");
    }
    public static String createUniqueNodeName(Context context) {
        // There is no separator, e.g. ID "abc" at 42 ms gives "abc42"; two calls in the same
        // millisecond on one device give the same name.
        return AlmaxUtil.getUniqueId(context) + System.currentTimeMillis();
    }
    public static DatabaseReference getLoginNode() {
        return getInstance().getReference("user");
    }


}
