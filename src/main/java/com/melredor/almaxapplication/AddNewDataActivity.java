/*
 * Collects a client record from nine text fields and saves it to the Firebase Realtime Database
 * when the submit button is pressed. onCreate binds the fields and registers this activity as the
 * click listener. onClick checks that every field is filled, builds a NewEntry stamped with the
 * current time and writes it under the user's node. The progress dialog opened before the write is
 * closed either in the completion callback or in the catch block, and on success clearAllFields
 * empties the form.
 */
package com.melredor.almaxapplication;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.melredor.almaxapplication.firebase.FirebaseHelper;
import com.melredor.almaxapplication.model.NewEntry;
import com.melredor.almaxapplication.util.AlmaxUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AddNewDataActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etClientName;
    private EditText etCounterName;
    private EditText etAddress;
    private EditText etPinCode;
    private EditText etMobile1;
    private EditText etMobile2;
    private EditText etEmail;
    private EditText etAmount;
    private EditText etIntroducer;
    private Button btSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_data);

        etClientName = findViewById(R.id.client_name);
        etCounterName = findViewById(R.id.counter_name);
        etAddress = findViewById(R.id.address);
        etPinCode = findViewById(R.id.pin_code);
        etMobile1 = findViewById(R.id.mobile1);
        etMobile2 = findViewById(R.id.mobile2);
        etEmail = findViewById(R.id.mail_id);
        etAmount = findViewById(R.id.amount);
        etIntroducer = findViewById(R.id.introducer);
        btSubmit = findViewById(R.id.submit);
        // The activity itself is the listener, so onClick has to check the view id before acting.
        btSubmit.setOnClickListener(this);

        showAds();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submit) {
            String clientName = etClientName.getText().toString();
            String counterName = etCounterName.getText().toString();
            String address = etAddress.getText().toString();
            String pinCode = etPinCode.getText().toString();
            String mobile1 = etMobile1.getText().toString();
            String mobile2 = etMobile2.getText().toString();
            String email = etEmail.getText().toString();
            String amount = etAmount.getText().toString();
            String introducer = etIntroducer.getText().toString();

            // Any single empty field blocks the save. Whitespace-only text still passes, because
            // TextUtils.isEmpty only tests for null or zero length.
            if (TextUtils.isEmpty(clientName) ||
                    TextUtils.isEmpty(counterName) ||
                    TextUtils.isEmpty(address) ||
                    TextUtils.isEmpty(pinCode) ||
                    TextUtils.isEmpty(mobile1) ||
                    TextUtils.isEmpty(mobile2) ||
                    TextUtils.isEmpty(email) ||
                    TextUtils.isEmpty(introducer) ||
                    TextUtils.isEmpty(amount)) {
                Snackbar.make(view, "Please fill all the fields !", Snackbar.LENGTH_LONG).show();
                return;
            }

            // The keyboard is hidden only once validation has passed; after a failed check it
            // stays open so the user can fill the missing field.
            AlmaxUtil.hideKeyboard(this);

            // The user cannot cancel this dialog, so every path below calls dismiss(): the
            // completion callback does on both outcomes, and the catch block does if building or
            // starting the write throws.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Saving Data..");
            progressDialog.setCancelable(false);
            progressDialog.show();

            try {
                // createdAt is the save time formatted with AlmaxUtil.DATE_FORMAT in the device's
                // default locale and time zone; the list screen later displays and searches this
                // string.
                Date date = new Date(System.currentTimeMillis());
                SimpleDateFormat sdf = new SimpleDateFormat(AlmaxUtil.DATE_FORMAT);
                String createdAt = sdf.format(date);

                NewEntry newEntry = new NewEntry(
                        clientName,
                        counterName,
                        address,
                        pinCode,
                        mobile1,
                        mobile2,
                        email,
                        amount,
                        createdAt,
                        introducer);

                // The record is written two levels below the root, first under the key from
                // getUserUniqueEmail and then under the key from createUniqueNodeName; setValue
                // replaces whatever is already stored at that path.
                FirebaseHelper.getRootNode()
                        .child(AlmaxUtil.getUserUniqueEmail(this))
                        .child(FirebaseHelper.createUniqueNodeName(this)).setValue(newEntry, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                        // This callback runs only after the write finishes or fails, so dismissing
                        // here keeps the dialog up for the whole round trip.
                        progressDialog.dismiss();
                        if (databaseError != null) {
                            Snackbar.make(view, "Something went wrong try again!", Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(view, "Data Submitted Successfully !", Snackbar.LENGTH_LONG).show();
                            // Fields are cleared only on success, so after an error the user can
                            // retry without retyping.
                            clearAllFields();
                        }
                    }
                });


            } catch (Exception e) {
                // Reached if building the entry, the path or the setValue call throws; onComplete
                // does not run for that attempt, so the dialog is dismissed here as well.
                e.printStackTrace();
                progressDialog.dismiss();
                Snackbar.make(view, "Something went wrong try again!", Snackbar.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Called only after a write succeeds, so the user can enter the next record.
     */
    private void clearAllFields() {
        etClientName.setText("");
        etCounterName.setText("");
        etAddress.setText("");
        etPinCode.setText("");
        etMobile1.setText("");
        etMobile2.setText("");
        etEmail.setText("");
        etAmount.setText("");
        etIntroducer.setText("");
    }

    /**
     * Loads a banner into the layout's adView with a default AdRequest, once per onCreate.
     */
    private void showAds() {
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
