/*
 * Shows the user's saved entries from the Firebase Realtime Database as a searchable list with the
 * newest first, and can export them to an .xls sheet that is handed to a share intent. Each
 * onResume attaches a value listener to the user's node, and onPause detaches it. Every snapshot
 * refills dataSet, sorts it by createdAt and builds a new LoadDataAdapter over it. The same
 * dataSet feeds the search filter and the export, so the sheet holds whatever the last snapshot
 * delivered. Tapping the share layout first passes a storage permission check, and pressing Back
 * may show an interstitial ad, limited by a stored timestamp.
 */
package com.melredor.almaxapplication;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.melredor.almaxapplication.firebase.FirebaseHelper;
import com.melredor.almaxapplication.model.NewEntry;
import com.melredor.almaxapplication.util.AlmaxUtil;
import com.melredor.almaxapplication.util.NSharedPreference;
import com.melredor.almaxapplication.util.PreferenceKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ViewUserDataActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Rebuilt by setAdapter on every snapshot; it stays null until the first snapshot arrives,
     * which the search listener checks for.
     */
    private LoadDataAdapter loadDataAdapter;

    private LinearLayout lvShare;
    /**
     * Shared by the database listener, which refills it, by the adapter and by the export;
     * onResume replaces it with an empty list before each new listener is attached.
     */
    private ArrayList<NewEntry> dataSet = new ArrayList<>();
    private InterstitialAd mInterstitialAd;
    /**
     * Kept together with valueEventListener so onPause can detach the same listener that
     * loadDataSet attached.
     */
    private DatabaseReference databaseReference;
    private ValueEventListener valueEventListener;
    /**
     * Created anew by each loadDataSet call; onPause and both listener callbacks dismiss it.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_data);
        init();
        showAds();
    }

    /**
     * Only loads the interstitial; onBackPressed shows it, if at all, once isLoaded reports true.
     */
    private void showAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Called after every snapshot, so the layout manager and adapter are replaced each time rather
     * than the old adapter being told about changes.
     */
    private void setAdapter(){

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadDataAdapter = new LoadDataAdapter(this, dataSet);
        // Because this runs on each snapshot, the count check keeps a single divider instead of
        // stacking a new one every time.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(loadDataAdapter);
    }

    private void init() {
        recyclerView = findViewById(R.id.list);
        lvShare = findViewById(R.id.share_layout);


        // A tap exports only when permission is already held; otherwise the permission is
        // requested here and the export resumes from onRequestPermissionsResult.
        lvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isStoragePermissionGranted()) {
                    if (dataSet != null && dataSet.size() > 0) {
                        createAndShareExcelSheet();
                    } else {
                        showToast("No records to share.");
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        // Gives the new listener a fresh list; the adapter from the previous visit keeps the old
        // list until the first snapshot calls setAdapter.
        dataSet = new ArrayList<>();
        super.onResume();
        loadDataSet();

    }

    @Override
    protected void onPause() {
        // The listener and dialog that onResume started end here, so each visit has one listener.
        super.onPause();
        pd.dismiss();
        databaseReference.removeEventListener(valueEventListener);
    }

    private void loadDataSet() {

        // The user's node is the child named by AlmaxUtil.getUserUniqueEmail under the Firebase
        // root, and each entry is one child of it.
        databaseReference = FirebaseHelper.getRootNode().child(AlmaxUtil.getUserUniqueEmail(this));
        pd = new ProgressDialog(this);
        pd.setMessage("Loading Data");
        pd.setCancelable(false);
        pd.show();
        // Attach a listener to read the entries stored under the user's node
        valueEventListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Log.e(" Total Count ", "" + dataSnapshot.getChildrenCount());

                // Each change delivers the full snapshot, so rebuild the list from scratch
                dataSet.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                    // Children that do not map to NewEntry come back null and are skipped.
                    NewEntry newEntry = postSnapshot.getValue(NewEntry.class);

                    if (newEntry != null) {
                        // Stores the child key and the user node key on each entry, so the entry
                        // carries the path where it is stored in the database.
                        newEntry.setNodeKey(postSnapshot.getKey());
                        newEntry.setNodeKeyParent(AlmaxUtil.getUserUniqueEmail(ViewUserDataActivity.this));
                        dataSet.add(newEntry);
                    }
                }

                // An empty result still falls through to setAdapter below, so the list on screen
                // is emptied as well.
                if (dataSet.size() == 0) {
                    showToast("No data found");
                } else {

                    // Newest entries first
                    Collections.sort(dataSet, new Comparator<NewEntry>() {
                        @Override
                        public int compare(NewEntry dto1, NewEntry dto2) {
                            // A createdAt that is missing or does not parse counts as the oldest.
                            Date dt1 = new Date(0), dt2 = new Date(0);
                            try {
                                dt1 = new SimpleDateFormat(AlmaxUtil.DATE_FORMAT).parse(dto1.getCreatedAt());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                dt2 = new SimpleDateFormat(AlmaxUtil.DATE_FORMAT).parse(dto2.getCreatedAt());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Reversed order gives descending dates: if A parses earlier than B,
                            // compare(A, B) returns B.compareTo(A), which is positive, so B sorts
                            // ahead of A.
                            return dt2.compareTo(dt1);

                        }
                    });
                }
                // The listener fires on every change while the screen is shown. Each time it
                // dismisses the dialog and builds a new adapter over the updated list.
                pd.dismiss();
                setAdapter();

            }


            @Override
            public void onCancelled(DatabaseError firebaseError) {
                // The dialog is dismissed and the adapter is left as it was, so the list shown
                // before the failure stays on screen.
                Log.e("The read failed: ", firebaseError.getMessage());
                showToast("Something went wrong. Please try again later!");
                pd.dismiss();

            }
        });

    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter exists only after the first snapshot, so text typed before then
                // filters nothing.
                if (loadDataAdapter != null)
                    loadDataAdapter.getFilter().filter(newText);
                // Returning false leaves the SearchView's own handling in place.
                return false;
            }
        });
        return true;
    }


    /**
     * Writes one header row, then one row per entry in dataSet's current sorted order, so with
     * three entries the sheet fills rows 0 to 3. The ten cell indices follow the order of
     * createHeader, so changing a column means changing both places.
     */
    void createAndShareExcelSheet() {
        HSSFWorkbook hssfWorkbook = new HSSFWorkbook();
        HSSFSheet hssfSheet = hssfWorkbook.createSheet("Sheet No1");
        HSSFRow hssfRow = hssfSheet.createRow(0);
        ArrayList<String> header = createHeader();

        for (int j = 0; j < header.size(); j++) {
            HSSFCell hssfCell = hssfRow.createCell(j);
            hssfCell.setCellValue(new HSSFRichTextString(header.get(j)));
        }
        for (int k = 0; k < dataSet.size(); k++) {
            HSSFRow hssfRow1 = hssfSheet.createRow(k + 1);
            HSSFCell hssfCell0 = hssfRow1.createCell(0);
            HSSFCell hssfCell1 = hssfRow1.createCell(1);
            HSSFCell hssfCell2 = hssfRow1.createCell(2);
            HSSFCell hssfCell3 = hssfRow1.createCell(3);
            HSSFCell hssfCell4 = hssfRow1.createCell(4);
            HSSFCell hssfCell5 = hssfRow1.createCell(5);
            HSSFCell hssfCell6 = hssfRow1.createCell(6);
            HSSFCell hssfCell7 = hssfRow1.createCell(7);
            HSSFCell hssfCell8 = hssfRow1.createCell(8);
            HSSFCell hssfCell9 = hssfRow1.createCell(9);

            hssfCell0.setCellValue(new HSSFRichTextString(dataSet.get(k).getClientName()));
            hssfCell1.setCellValue(new HSSFRichTextString(dataSet.get(k).getCounterName()));
            hssfCell2.setCellValue(new HSSFRichTextString(dataSet.get(k).getIntroducer()));
            hssfCell3.setCellValue(new HSSFRichTextString(dataSet.get(k).getAddress()));
            hssfCell4.setCellValue(new HSSFRichTextString(dataSet.get(k).getPinCode()));
            hssfCell5.setCellValue(new HSSFRichTextString(dataSet.get(k).getMobile1()));
            hssfCell6.setCellValue(new HSSFRichTextString(dataSet.get(k).getMobile2()));
            hssfCell7.setCellValue(new HSSFRichTextString(dataSet.get(k).getEmail()));
            hssfCell8.setCellValue(new HSSFRichTextString(dataSet.get(k).getAmount()));
            hssfCell9.setCellValue(new HSSFRichTextString(dataSet.get(k).getCreatedAt()));
        }
        FileOutputStream fileOutputStream = null;
        String filePath = null;
        try {
            // The file goes to the app's own Downloads directory from getExternalFilesDir, named
            // from the app name and AlmaxUtil.getCurrentTime with an .xls suffix.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), getString(R.string.app_name) + "_" + AlmaxUtil.getCurrentTime() + ".xls");
            filePath = file.getAbsolutePath();
            fileOutputStream = new FileOutputStream(file);
            hssfWorkbook.write(fileOutputStream);

        } catch (Exception e) {
            e.printStackTrace();
            // The finally block uses a null filePath to tell a failed write from a finished one,
            // and a failure to flush or close also clears it.
            filePath = null;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                filePath = null;
            }
            // Only a file that was written whole is shared.
            if (filePath != null) {
                Toast.makeText(this, "Excel Sheet Generated", Toast.LENGTH_SHORT).show();
                shareAsExcel(filePath);
            } else {
                showToast("Something went wrong. Please try again later!");
            }
        }

    }

    /**
     * From API 23 (M) on, a missing grant sends a request with code 1 and returns false, so the
     * caller does nothing until the result arrives.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, matching the single permission requested; a grant runs
        // the export that the earlier tap could not.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            createAndShareExcelSheet();
        }
    }

    /**
     * Column titles for row 0; their order must match the cell indices that
     * createAndShareExcelSheet fills.
     */
    private ArrayList<String> createHeader() {
        ArrayList<String> header = new ArrayList<>();

        header.add("Client Name");
        header.add("Counter Name");
        header.add("Introducer");
        header.add("Address");
        header.add("Pin Code");
        header.add("Mobile 1");
        header.add("Mobile 2");
        header.add("Email");
        header.add("Amount");
        header.add("Created At");

        return header;
    }


    public void shareAsExcel(final String filePath) {


        // The file is exposed through the FileProvider under AlmaxUtil.FILE_PROVIDER_AUTHORITY,
        // and the resulting content URI is passed as the stream extra instead of a file path.
        Uri uri = FileProvider.getUriForFile(this, AlmaxUtil.FILE_PROVIDER_AUTHORITY, new File(filePath));

        Intent shareExcel = new Intent(Intent.ACTION_SEND);
        shareExcel.setType("application/vnd.ms-excel");
        shareExcel.putExtra(Intent.EXTRA_SUBJECT, "Almax Data");
        shareExcel.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(shareExcel);


    }

    @Override
    public void onBackPressed() {
        // super is called first, so the activity finishes whether or not the ad is shown.
        super.onBackPressed();
        // Show the interstitial at most once per hour
        if (mInterstitialAd.isLoaded()) {
            // The value under PreferenceKey.ADD_1 is the last show time in milliseconds; when
            // nothing is stored, the fixed default is used in its place.
            long lastShownTime = NSharedPreference.getPreferenceLong(ViewUserDataActivity.this, PreferenceKey.ADD_1, 1609695297631L);
            long currentTime = System.currentTimeMillis();
            // The interval is 1000*60*60 = 3,600,000 ms. If the ad was last shown at T, a press at
            // T+3,000,000 shows nothing, while a press at T+3,600,001 shows the ad.
            if (lastShownTime + (1000 * 60 * 60) < currentTime) {
                // The time is saved before show is called, so the next interval is counted from
                // this press.
                NSharedPreference.setPreference(ViewUserDataActivity.this, PreferenceKey.ADD_1, currentTime);
                mInterstitialAd.show();
            }
        }
    }
}
