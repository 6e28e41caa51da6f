/*
 * Edits or deletes one stored record passed in from the list screen. onCreate reads the NewEntry
 * from the "DATA" extra, binds the form and buttons, and setData fills the fields from it. onClick
 * then either writes a fresh NewEntry over the same database path or removes that path. The path
 * is built from the received entry's getNodeKeyParent and getNodeKey.
 */
package com.melredor.almaxapplication;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.melredor.almaxapplication.firebase.FirebaseHelper;
import com.melredor.almaxapplication.model.NewEntry;
import com.melredor.almaxapplication.util.AlmaxUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateDataActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etClientName;
    private EditText etCounterName;
    private EditText etAddress;
    private EditText etPinCode;
    private EditText etMobile1;
    private EditText etMobile2;
    private EditText etEmail;
    private EditText etAmount;
    private EditText etIntroducer;
    private Button btUpdate;
    private Button btDelete;

    /**
     * The record being edited: set once in onCreate and used both for the initial field values and
     * for the database path.
     */
    private NewEntry entry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_data);

        // The extra key "DATA" must match the key LoadDataAdapter uses when it starts this screen.
        entry = (NewEntry) getIntent().getSerializableExtra("DATA");

        etClientName = findViewById(R.id.client_name);
        etCounterName = findViewById(R.id.counter_name);
        etAddress = findViewById(R.id.address);
        etPinCode = findViewById(R.id.pin);
        etMobile1 = findViewById(R.id.mobile1);
        etMobile2 = findViewById(R.id.mobile2);
        etEmail = findViewById(R.id.mail_id);
        etAmount = findViewById(R.id.amount);
        etIntroducer = findViewById(R.id.introducer);

        btUpdate = findViewById(R.id.update);
        btDelete = findViewById(R.id.delete);

        btUpdate.setOnClickListener(this);
        btDelete.setOnClickListener(this);

        // setData runs only after every field is bound, because it writes into them.
        setData();
    }

    private void setData() {
        etClientName.setText(entry.getClientName());
        etCounterName.setText(entry.getCounterName());
        etAddress.setText(entry.getAddress());
        etPinCode.setText(entry.getPinCode());
        etMobile1.setText(entry.getMobile1());
        etMobile2.setText(entry.getMobile2());
        etEmail.setText(entry.getEmail());
        etAmount.setText(entry.getAmount());
        etIntroducer.setText(entry.getIntroducer());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.update) {
            String clientName = etClientName.getText().toString();
            String counterName = etCounterName.getText().toString();
            String address = etAddress.getText().toString();
            String pinCode = etPinCode.getText().toString();
            String mobile1 = etMobile1.getText().toString();
            String mobile2 = etMobile2.getText().toString();
            String email = etEmail.getText().toString();
            String amount = etAmount.getText().toString();
            String introducer = etIntroducer.getText().toString();

            // The rule is the same as when adding: every field must be non-empty, otherwise a
            // Snackbar is shown and nothing is written.
            if (TextUtils.isEmpty(clientName) ||
                    TextUtils.isEmpty(counterName) ||
                    TextUtils.isEmpty(address) ||
                    TextUtils.isEmpty(pinCode) ||
                    TextUtils.isEmpty(mobile1) ||
                    TextUtils.isEmpty(mobile2) ||
                    TextUtils.isEmpty(email) ||
                    TextUtils.isEmpty(introducer) ||
                    TextUtils.isEmpty(amount)) {
                Snackbar.make(view, "Please fill all the fields to update !", Snackbar.LENGTH_LONG).show();
                return;
            }

            AlmaxUtil.hideKeyboard(this);

            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Updating data..");
            progressDialog.setCancelable(false);
            progressDialog.show();

            try {
                Date date = new Date(System.currentTimeMillis());
                SimpleDateFormat sdf = new SimpleDateFormat(AlmaxUtil.DATE_FORMAT);
                // createdAt is replaced with the time of the update. After saving, the record
                // shows and is searched by its last edit time rather than its first save time.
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

                // setValue writes the whole new entry at the root, then under getNodeKeyParent,
                // then under getNodeKey, replacing what was stored at that path.
                FirebaseHelper.getRootNode()
                        .child(entry.getNodeKeyParent())
                        .child(entry.getNodeKey())
                        .setValue(newEntry,
                                new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                        // The dialog is closed on both outcomes. On success this
                                        // screen finishes; on failure it stays open with the
                                        // edited values for another try.
                                        progressDialog.dismiss();
                                        if (databaseError != null) {
                                            Snackbar.make(view, "Something went wrong try again!", Snackbar.LENGTH_LONG).show();
                                        } else {
                                            Snackbar.make(view, "Data Updated Successfully!", Snackbar.LENGTH_LONG).show();
                                            finish();
                                        }
                                    }
                                });

            } catch (Exception e) {
                // Reached if building the entry, the path or the setValue call throws; onComplete
                // then does not run, so the dialog is dismissed here.
                e.printStackTrace();
                progressDialog.dismiss();
                Snackbar.make(view, "Something went wrong try again!", Snackbar.LENGTH_LONG).show();
            }
        }else if (view.getId() == R.id.delete) {

            // Delete uses no completion listener: the removal is requested and the screen finishes
            // at once, without waiting for or reporting the result.
            FirebaseHelper.getRootNode()
                    .child(entry.getNodeKeyParent())
                    .child(entry.getNodeKey()).removeValue();
            finish();

        }
    }
}
