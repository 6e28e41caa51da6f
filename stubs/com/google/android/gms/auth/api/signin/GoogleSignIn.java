/*
 * Stand-in for Google Sign-In (play-services-auth), a sign-in service that is not rebuilt here.
 * The sign-in intent is what Google's account picker would get; the picker's answer is the result
 * intent, which carries the chosen account as the extras "email", "displayName" and, when the
 * account has a picture, "photoUrl". No answer, or one without an email, is a cancelled sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** The status code Google Sign-In gives a sign-in that the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    /**
     * The context and options are ignored, unlike Google Sign-In, which configures the client from
     * them.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        String photoUrl = data.getStringExtra("photoUrl");
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("displayName"),
                data.getStringExtra("email"), photoUrl == null ? null : Uri.parse(photoUrl)));
    }
}
