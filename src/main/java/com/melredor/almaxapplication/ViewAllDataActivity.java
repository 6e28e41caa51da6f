/*
 * Lists every stored entry from the Firebase database, newest first, filters it from a search box,
 * and exports it as an .xls file shared through a send intent. onResume starts a fresh list and
 * attaches a value listener to the root node. Each snapshot is walked two levels deep, sorted by
 * createdAt and shown through a new adapter. onPause detaches that same listener. The share button
 * first checks storage permission; when it has to be requested, the grant callback runs the
 * export. The export writes a header row plus one row per entry, saves the workbook in the app's
 * external Downloads folder and hands it out through FileProvider. Pressing Back may show an
 * interstitial ad, at most once an hour.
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
import android.text.format.DateUtils;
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

public class ViewAllDataActivity extends AppCompatActivity {

    /**
     * Loaded in onCreate; onBackPressed shows it only when loading has finished.
     */
    private InterstitialAd mInterstitialAd;
    private RecyclerView recyclerView;
    private LoadDataAdapter loadDataAdapter;
    /**
     * Shared by the database listener, which fills it, the adapter, which displays it, and the
     * export, which writes it out.
     */
    private ArrayList<NewEntry> dataSet = new ArrayList<>();
    private LinearLayout lvShare;
    private DatabaseReference mDatabase;
    /**
     * Kept so that onPause removes exactly the listener that loadDataSet added.
     */
    private ValueEventListener valueEventListener;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_data);
        init();
        showAds();
    }


    private void showAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Loading starts here and finishes in the background.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Runs on every data change, each time building a new adapter over dataSet.
     */
    private void setAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadDataAdapter = new LoadDataAdapter(this, dataSet);
        // The guard stops repeated calls from stacking one more divider each time.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(loadDataAdapter);
    }

    private void init() {
        recyclerView = findViewById(R.id.list);
        lvShare = findViewById(R.id.share_layout);
        lvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If permission has to be requested, this tap stops here, and
                // onRequestPermissionsResult starts the export once it is granted.
                if (isStoragePermissionGranted()) {
                    // An empty list gives a toast instead of a sheet with only a header.
                    if (dataSet != null && dataSet.size() > 0)
                        createAndShareExcelSheet();
                    else
                        showToast("No records to share.");
                }
            }
        });

    }

    @Override
    protected void onResume() {
        // Each visit starts with a new list, which the listener attached in loadDataSet then
        // fills.
        dataSet = new ArrayList<>();
        super.onResume();
        loadDataSet();
    }

    @Override
    protected void onPause() {
        // The listener and dialog that onResume started end here, so each visit has one listener.
        super.onPause();
        progressDialog.dismiss();
        mDatabase.removeEventListener(valueEventListener);
    }

    private void loadDataSet() {
        // The listener goes on the root node, so every change anywhere in the tree delivers the
        // whole tree again.
        mDatabase = FirebaseHelper.getRootNode();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Data");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // This listener fires again on each data change until onPause removes it. Each result
        // replaces the list and a new adapter is set.
        valueEventListener = mDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This counts the top-level nodes, not the entries found under them.
                Log.e("Total Count ", dataSnapshot.getChildrenCount() + "");
                dataSet.clear();
                // Entries sit two levels down. For example, a root with parent A holding two
                // children and parent B holding one yields three entries, and the two from A both
                // carry parent key A.
                for (DataSnapshot parentSnapShot : dataSnapshot.getChildren()) {
                    for (DataSnapshot childSnapShot : parentSnapShot.getChildren()) {
                        NewEntry data = childSnapShot.getValue(NewEntry.class);
                        data.setNodeKeyParent(parentSnapShot.getKey());// setting parent key
                        if (data != null) {
                            // With both keys, each entry records the parent/child path it was read
                            // from.
                            data.setNodeKey(childSnapShot.getKey());// setting child key
                            dataSet.add(data);

                        }
                    }

                }

                // The empty case still goes on to sort and set an adapter, so the list is shown
                // empty.
                if (dataSet.size() == 0) {
                    showToast("No data found");
                }

                //sort the arraylist in desc order

                Collections.sort(dataSet, new Comparator<NewEntry>() {
                    // Comparison is reversed, date2 against date1, so the newest createdAt comes
                    // first. A createdAt that is missing or does not parse with
                    // AlmaxUtil.DATE_FORMAT counts as the oldest.
                    @Override
                    public int compare(NewEntry o1, NewEntry o2) {
                        Date date1 = new Date(0), date2 = new Date(0);
                        try {
                            date1 = new SimpleDateFormat(AlmaxUtil.DATE_FORMAT).parse(o1.getCreatedAt());
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        try {
                            date2 = new SimpleDateFormat(AlmaxUtil.DATE_FORMAT).parse(o2.getCreatedAt());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Example: o1 dated a day after o2 makes date2.compareTo(date1) negative,
                        // so o1 sorts first.
                        return date2.compareTo(date1);
                    }
                });

                // The adapter is only made here, after the first result. Until then
                // loadDataAdapter is null and the search box filters nothing.
                progressDialog.dismiss();
                setAdapter();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The dialog is dismissed on failure too. The listener stays attached until
                // onPause.
                Log.e("The read failed: ", databaseError.getMessage());
                showToast("Something went wrong. Please try again later!");
                progressDialog.dismiss();
            }
        });
    }


    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filtering runs on every keystroke, not only on submit.
                if (loadDataAdapter != null)
                    loadDataAdapter.getFilter().filter(s);
                return false;
            }
        });
        return true;
    }


    /**
     * Row 0 holds the headers and entry j goes in row j + 1, so three entries fill rows 0 to 3.
     * Columns 0 to 9 follow the order of createHeader.
     */
    void createAndShareExcelSheet() {
        //Now create an excel work book
        HSSFWorkbook hssfWorkbook = new HSSFWorkbook();


        //Now we are creating sheet
        HSSFSheet hssfSheet = hssfWorkbook.createSheet("Sheet No1");

        //Now row number one
        HSSFRow hssfRow = hssfSheet.createRow(0);


        // Adding header
        ArrayList<String> headerList = createHeader();
        // createHeader returns ten titles, giving header cells 0 to 9.
        for (int i = 0; i < headerList.size(); i++) {
            HSSFCell hssfCell = hssfRow.createCell(i);
            hssfCell.setCellValue(new HSSFRichTextString(headerList.get(i)));
        }

        // populating the file, one row per entry below the header
        for (int j = 0; j < dataSet.size(); j++) {
            HSSFRow hssfRow1 = hssfSheet.createRow(j + 1);

            HSSFCell hssfCell = hssfRow1.createCell(0);
            HSSFCell hssfCell1 = hssfRow1.createCell(1);
            HSSFCell hssfCell2 = hssfRow1.createCell(2);
            HSSFCell hssfCell3 = hssfRow1.createCell(3);
            HSSFCell hssfCell4 = hssfRow1.createCell(4);
            HSSFCell hssfCell5 = hssfRow1.createCell(5);
            HSSFCell hssfCell6 = hssfRow1.createCell(6);
            HSSFCell hssfCell7 = hssfRow1.createCell(7);
            HSSFCell hssfCell8 = hssfRow1.createCell(8);
            HSSFCell hssfCell9 = hssfRow1.createCell(9);


            // These ten getters must stay in the same order as createHeader's titles. Adding a
            // column means changing both places.
            hssfCell.setCellValue(new HSSFRichTextString(dataSet.get(j).getClientName()));
            hssfCell1.setCellValue(new HSSFRichTextString(dataSet.get(j).getCounterName()));
            hssfCell2.setCellValue(new HSSFRichTextString(dataSet.get(j).getIntroducer()));
            hssfCell3.setCellValue(new HSSFRichTextString(dataSet.get(j).getAddress()));
            hssfCell4.setCellValue(new HSSFRichTextString(dataSet.get(j).getPinCode()));
            hssfCell5.setCellValue(new HSSFRichTextString(dataSet.get(j).getMobile1()));
            hssfCell6.setCellValue(new HSSFRichTextString(dataSet.get(j).getMobile2()));
            hssfCell7.setCellValue(new HSSFRichTextString(dataSet.get(j).getEmail()));
            hssfCell8.setCellValue(new HSSFRichTextString(dataSet.get(j).getAmount()));
            hssfCell9.setCellValue(new HSSFRichTextString(dataSet.get(j).getCreatedAt()));


        }

        //Now storing the excel sheet file
        String filePath = null;
        FileOutputStream fileOutputStream = null;
        try {
            // The file name is the app name, an underscore, AlmaxUtil.getCurrentTime() and ".xls".
            // If getExternalFilesDir returns null, the NullPointerException lands in the catch
            // below and the error toast is shown.
            File attachmentFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), getString(R.string.app_name) + "_" + AlmaxUtil.getCurrentTime() + ".xls");
            filePath = attachmentFile.getAbsolutePath();
            fileOutputStream = new FileOutputStream(attachmentFile);
            hssfWorkbook.write(fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the path makes the finally block take the error branch.
            filePath = null;
        } finally {

            // The toast and the share run only when the file was written whole.
            if (fileOutputStream != null) {
                try {
                    // A failure while flushing or closing also counts as a failed export.
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    filePath = null;
                }
            }
            // This check runs after either the success path or the catch, so exactly one of the
            // two toasts is shown.
            if (filePath != null) {
                Toast.makeText(this, "Excel Sheet Generated", Toast.LENGTH_SHORT).show();
                shareAsExcel(filePath);
            } else {
                showToast("Something went wrong. Please try again later!");
            }
        }

    }

    public boolean isStoragePermissionGranted() {
        // Below API 23 (M), the permission is granted at install time, so no runtime check is
        // made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                // Asks with request code 1, then returns false. The export is left to the
                // permission callback.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked. Only the first result is read, which is the storage
        // permission requested above. The array is empty when the request was interrupted, and
        // then nothing runs.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            createAndShareExcelSheet();
        }
    }

    /**
     * The order of these titles sets the column order of the sheet.
     */
    private ArrayList<String> createHeader() {
        ArrayList<String> headerList = new ArrayList<>();
        headerList.add("Client Name");
        headerList.add("Counter Name");
        headerList.add("Introducer");
        headerList.add("Address");
        headerList.add("Pin Code");
        headerList.add("Mobile 1");
        headerList.add("Mobile 2");
        headerList.add("Email");
        headerList.add("Amount");
        headerList.add("Created At");

        return headerList;
    }

    public void shareAsExcel(String filePath) {

        // Turns the file path into a content URI under AlmaxUtil.FILE_PROVIDER_AUTHORITY, so the
        // receiving app can read the file.
        Uri uri = FileProvider.getUriForFile(this, AlmaxUtil.FILE_PROVIDER_AUTHORITY,
                new File(filePath));

        Intent sendIntent = new Intent();
        // The literal string is the standard send action.
        sendIntent.setAction("android.intent.action.SEND");
        sendIntent.setType("application/vnd.ms-excel");

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Almax Data");
        // The URI goes in as EXTRA_STREAM, so the file itself is attached, not its path.
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(sendIntent);
    }


    @Override
    public void onBackPressed() {
        // super runs first and closes the screen, and the ad, if it shows, appears after that.
        super.onBackPressed();
        if (mInterstitialAd.isLoaded()) {
            // ADD_2 holds the last time the ad was shown, in milliseconds. The constant is the
            // value used when nothing has been stored yet.
            long lastShownTime = NSharedPreference.getPreferenceLong(this, PreferenceKey.ADD_2, 1609695297631L);
            long currentTime = System.currentTimeMillis();
            // A stored time T lets the ad show again only once the current time passes T +
            // 3,600,000 ms, so an hour and a minute later it shows, while fifty-nine minutes later
            // it does not.
            if (lastShownTime + DateUtils.HOUR_IN_MILLIS < currentTime) {
                // The new time is stored before the ad is shown.
                NSharedPreference.setPreference(this, PreferenceKey.ADD_2, currentTime);
                mInterstitialAd.show();
            }
        }
    }
}
