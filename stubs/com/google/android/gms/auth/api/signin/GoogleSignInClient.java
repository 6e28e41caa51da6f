/*
 * Stand-in for Google Sign-In's client (play-services-auth); see GoogleSignIn.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /** The intent that opens Google's account picker. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** Nothing is kept signed in here, so sign-out completes at once. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
