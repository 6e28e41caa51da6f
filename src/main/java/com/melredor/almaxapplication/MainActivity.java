/*
 * Greets the stored user, loads a banner ad and checks the database to decide whether to reveal
 * the admin layout. Three buttons open the add, view-all and view-entry screens. User data comes
 * from AlmaxUtil.getUserData, and the admin check compares the keys under
 * FirebaseHelper.getLoginNode with AlmaxUtil.getUserUniqueEmail. Logout signs out of Google, then
 * clears the stored login state and opens UserLogin.
 */
package com.melredor.almaxapplication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.melredor.almaxapplication.firebase.FirebaseHelper;
import com.melredor.almaxapplication.model.User;
import com.melredor.almaxapplication.util.AlmaxUtil;
import com.melredor.almaxapplication.util.NSharedPreference;
import com.melredor.almaxapplication.util.PreferenceKey;

public class MainActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    private TextView tvUserDetail;
    private ImageView ivImage;
    private LinearLayout lvAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Button btNewEntry = findViewById(R.id.add_new);
        Button btViewAll = findViewById(R.id.view_all);
        Button btViewEntry = findViewById(R.id.view_entry);
        ImageView ivLogout = findViewById(R.id.logout);
        CardView cvUserDetail = findViewById(R.id.card);
        ivImage = findViewById(R.id.roundedImageView);
        tvUserDetail = findViewById(R.id.user_detail);
        lvAdmin = findViewById(R.id.admin_layout);

        // When no user is stored, the greeting and image stay as the layout defines them.
        User user = AlmaxUtil.getUserData(this);
        if (user != null) {
            tvUserDetail.setText("Hello " + user.getDisplayName());
            // With a photo URL, Glide loads the image into the round image view; without one, the
            // whole user card is hidden.
            if (null != user.getPhotoUrl()) {
                Glide.with(this).load(Uri.parse(user.getPhotoUrl())).into(ivImage);
            }else {
                cvUserDetail.setVisibility(View.GONE);
            }
        }

        showAds();
        // showAdmin opens a blocking progress dialog and starts an asynchronous read; the click
        // listeners below are set right away and do not wait for it.
        showAdmin();

        btNewEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, AddNewDataActivity.class));
            }
        });

        btViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, ViewAllDataActivity.class));
            }
        });

        btViewEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, ViewUserDataActivity.class));
            }
        });

        ivLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signOut();
            }
        });
    }

    private void signOut() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, gso);

        // The listener is bound to this activity, and its body does not check the task, so it runs
        // on success and on failure alike. Either way the stored user data is blanked, the
        // logged-in flag is set to false and UserLogin is opened.
        googleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                NSharedPreference.setPreference(MainActivity.this, PreferenceKey.USER_DATA, "");
                NSharedPreference.setPreference(MainActivity.this, PreferenceKey.is_USER_LOGGED_IN, false);
                startActivity(new Intent(MainActivity.this, UserLogin.class));
                // finish removes this screen, so Back from the login screen does not return to it.
                finish();
            }
        });
    }

    /**
     * Reads the login node once. If any child key equals the current user's unique email, ignoring
     * case, the admin layout is made visible; this method only ever shows it and never hides it.
     */
    private void showAdmin() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        FirebaseHelper.getLoginNode().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                progressDialog.dismiss();
                // A missing node leaves the admin layout unchanged; the dialog has already been
                // dismissed.
                if (dataSnapshot.exists()) {
                    Log.e("Total Count ", "" + dataSnapshot.getChildrenCount());
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        // Keys are compared with equalsIgnoreCase, so a key that differs only in
                        // letter case still shows the admin layout. The loop continues after a
                        // match, which only repeats the same visibility call.
                        if (ds.getKey().equalsIgnoreCase(AlmaxUtil.getUserUniqueEmail(MainActivity.this))) {
                            lvAdmin.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a cancelled or denied read, the dialog is closed and the admin layout stays
                // as it was.
                progressDialog.dismiss();
            }
        });
    }

    private void showAds() {
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
