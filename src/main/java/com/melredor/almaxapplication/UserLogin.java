/*
 * Signs the user in with a Google account and stores who they are before opening MainActivity.
 * onCreate builds the sign-in client, which asks for the email as well as the default sign-in
 * data, and wires the button to it. A tap launches Google's sign-in screen. Its result comes back
 * through onActivityResult to handleSignInResult. On success, the name, email and any photo URL
 * become a User, which is saved as Gson JSON in shared preferences next to a logged-in flag. On
 * failure, the status code is logged, a toast is shown and the screen stays open.
 */
package com.melredor.almaxapplication;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.melredor.almaxapplication.model.User;
import com.melredor.almaxapplication.util.NSharedPreference;
import com.melredor.almaxapplication.util.PreferenceKey;

public class UserLogin extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tags the sign-in launch. onActivityResult passes results with any other request code
     * straight to super and handles nothing else.
     */
    private static final int RC_SIGN_IN = 123;

    //Google sign-in client
    private GoogleSignInClient mGoogleSignInClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // signIn relies on this field being set here before any click can reach it.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        SignInButton signInButton = findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        // The activity itself is the listener, so taps are routed through onClick.
        signInButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the sign-in button id is matched. Clicks from any other view fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.sign_in_button:
                signIn();
                break;
        }
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The outcome returns in onActivityResult, tagged with RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }


    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when the sign-in task failed. Control then jumps to
            // the catch block, and nothing is stored.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            User user = new User(account.getDisplayName(), account.getEmail());
            // The photo URL is optional. An account without one leaves the User's photo field
            // unset.
            if (account.getPhotoUrl() != null)
                user.setPhotoUrl(account.getPhotoUrl().toString());
            String jsonUserObj = new Gson().toJson(user);
            // Both preferences are written before the next screen is started.
            NSharedPreference.setPreference(this, PreferenceKey.is_USER_LOGGED_IN, true);
            NSharedPreference.setPreference(this, PreferenceKey.USER_DATA, jsonUserObj);
            Intent intent = new Intent(UserLogin.this, MainActivity.class);
            startActivity(intent);
            // finish takes the login screen off the back stack, so Back from MainActivity does not
            // return here.
            finish();

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.e("UserLogin", "signInResult:failed code=" + e.getStatusCode());
            // The activity stays open, so the user can tap the button to try again.
            Toast.makeText(this, "Something wen wrong.Please try again..", Toast.LENGTH_SHORT).show();
        }
    }

}
