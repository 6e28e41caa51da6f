/*
 * Drives each user job under Robolectric, starting from the screen where it begins: sign-in, home,
 * adding, the two lists, search, export, editing, deleting, logout and interstitial timing. Each
 * test starts from AppTest's emptied database. Most tests seed the session with signIn and the
 * data with store. They then build the activity and idle the main looper so database callbacks
 * arrive. Finally they check the outcome in the database, preferences, started intents, toasts or
 * the list rows. RulesTest also uses ASHA, openFirstRow and fill.
 */
package com.melredor.almaxapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;
import com.melredor.almaxapplication.app.AlmaxApplication;
import com.melredor.almaxapplication.firebase.FirebaseHelper;
import com.melredor.almaxapplication.model.NewEntry;
import com.melredor.almaxapplication.model.User;
import com.melredor.almaxapplication.util.AlmaxUtil;
import com.melredor.almaxapplication.util.NSharedPreference;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One test for each job, from the screen where a user starts it. */
public class JobsTest extends AppTest {

    /**
     * The email holds both a "." and a "+", so tests keyed on "ashakfield" also check that both
     * characters are dropped when the key is made.
     */
    static final User ASHA = new User("Asha", "asha.k+field@shop.com");

    @Test
    public void startShowsTheLauncherWithTheSignInButton() {
        // The launch intent comes from the manifest's MAIN/LAUNCHER entry, so this checks the
        // manifest as well as the activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.melredor.almaxapplication");
        assertEquals(UserLogin.class.getName(), launch.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof AlmaxApplication);

        // Passing the launch intent starts the sign-in screen exactly as a tap on the app icon
        // would.
        UserLogin login = Robolectric.buildActivity(UserLogin.class, launch).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void signInSavesTheAccountAndOpensHome() {
        UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();

        // Clicking sign-in starts an account picker for a result; answering that intent here plays
        // the part of a completed Google sign-in.
        Intent picker = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("email", "asha.k+field@shop.com")
                .putExtra("displayName", "Asha")
                .putExtra("photoUrl", "https://photos.example/asha.png"));

        // After RESULT_OK, the test expects the login flag, the profile JSON with all three
        // fields, a start of MainActivity and the finish of the sign-in screen.
        assertTrue(NSharedPreference.getPreferenceBoolean(login, "is_USER_LOGGED_IN", false));
        User saved = AlmaxUtil.getUserData(login);
        assertEquals("Asha", saved.getDisplayName());
        assertEquals("asha.k+field@shop.com", saved.getEmail());
        assertEquals("https://photos.example/asha.png", saved.getPhotoUrl());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void homeGreetsTheUserWithPhotoAndShowsTheAdminSectionToAdmins() {
        User user = new User("Asha", "asha.k+field@shop.com");
        // With a photo URL set the profile card is expected to be visible. RulesTest checks that
        // it stays gone when there is no photo.
        user.setPhotoUrl("android.resource://com.melredor.almaxapplication/drawable/profile");
        signIn(user);
        // An admin is marked by a true value under the login node at the user's key; it must be
        // written before MainActivity reads it.
        FirebaseHelper.getLoginNode().child("ashakfield").setValue(true, (error, ref) -> { });
        idle();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This second idle lets the admin lookup's callback arrive after setup.
        idle();

        assertEquals("Hello Asha", ((TextView) home.findViewById(R.id.user_detail)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.card).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.admin_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void addEntrySavesItUnderTheEmailKeyAndClearsTheForm() throws Exception {
        signIn(ASHA);
        AddNewDataActivity add = Robolectric.buildActivity(AddNewDataActivity.class).setup().get();
        // createdAt is passed as null because the form has no date field; the app is expected to
        // stamp it on submit.
        NewEntry typed = entry("Kabir Stores", "9000000001", null);
        fill(add, R.id.pin_code, typed);

        add.findViewById(R.id.submit).performClick();
        idle();

        // "." and "+" leave the email's local part to make the key.
        DataSnapshot entries = read(FirebaseHelper.getRootNode().child("ashakfield"));
        assertEquals(1, entries.getChildrenCount());
        NewEntry saved = entries.getChildren().iterator().next().getValue(NewEntry.class);
        // A parse that succeeds shows the stamp matches AlmaxUtil.DATE_FORMAT; parse throws rather
        // than returning null on a mismatch.
        assertNotNull(new SimpleDateFormat(AlmaxUtil.DATE_FORMAT).parse(saved.getCreatedAt()));
        // NewEntry has no equals, so the saved entry is compared as Gson JSON against the typed
        // values plus the stamped date.
        assertEquals(new Gson().toJson(entry("Kabir Stores", "9000000001", saved.getCreatedAt())),
                new Gson().toJson(saved));
        assertTrue(shows(add, "Data Submitted Successfully !"));
        // The client name field is back to empty, which shows the form was cleared after a
        // successful save.
        assertEquals("", ((EditText) add.findViewById(R.id.client_name)).getText().toString());
    }

    @Test
    public void myEntriesListTheUsersEntriesNewestFirst() {
        signIn(ASHA);
        // Dates are dd-MM-yyyy, so sorting them as text would put "01-01-2026" before "15-06-2025"
        // and "31-12-2025" only by accident of digits; Year End first would then fail the check.
        store("ashakfield", "a", entry("Year End", "9000000001", "31-12-2025 10:00:00"));
        store("ashakfield", "b", entry("New Year", "9000000002", "01-01-2026 09:00:00"));
        store("ashakfield", "c", entry("Mid Year", "9000000003", "15-06-2025 08:00:00"));
        // "Not Mine" is newest of all but sits under another key, so it must not appear in this
        // list.
        store("someoneelse", "d", entry("Not Mine", "9000000004", "02-01-2026 09:00:00"));
        store("ashakfield", "e", entry("No Date", "9000000005", null));
        store("ashakfield", "f", entry("Bad Date", "9000000006", "sometime"));

        ActivityController<ViewUserDataActivity> screen = Robolectric.buildActivity(ViewUserDataActivity.class).setup();
        idle();

        // Dated entries come newest first. "No Date" (null) and "Bad Date" (unparseable) follow in
        // the order they were stored.
        assertEquals(Arrays.asList("Client Name: New Year", "Client Name: Year End", "Client Name: Mid Year",
                "Client Name: No Date", "Client Name: Bad Date"), clients(screen.get()));

        // Coming back to the screen listens again, once; after leaving it, changes reach it no more.
        screen.pause().resume();
        store("ashakfield", "g", entry("Back Again", "9000000007", "03-01-2026 09:00:00"));
        // Six rows means five earlier ones plus Back Again with none duplicated. A second listener
        // added on resume would double the rows.
        assertEquals(6, clients(screen.get()).size());
        assertEquals("Client Name: Back Again", clients(screen.get()).get(0));
        screen.pause().stop().destroy();
        store("ashakfield", "h", entry("Too Late", "9000000008", "04-01-2026 09:00:00"));
        // Still six: the destroyed screen has stopped listening, so "Too Late" never reaches the
        // adapter.
        assertEquals(6, clients(screen.get()).size());
    }

    @Test
    public void allEntriesListEveryUsersEntriesNewestFirst() {
        signIn(ASHA);
        store("ashakfield", "a", entry("Year End", "9000000001", "31-12-2025 10:00:00"));
        store("ravi", "b", entry("New Year", "9000000002", "01-01-2026 09:00:00"));
        store("ravi", "c", entry("Mid Year", "9000000003", "15-06-2025 08:00:00"));
        store("ravi", "d", entry("Bad Date", "9000000004", "sometime"));

        // Unlike the user's own list, this screen reads every user's node. Entries from
        // "ashakfield" and "ravi" are merged and sorted together.
        ActivityController<ViewAllDataActivity> screen = Robolectric.buildActivity(ViewAllDataActivity.class).setup();
        idle();

        assertEquals(Arrays.asList("Client Name: New Year", "Client Name: Year End", "Client Name: Mid Year",
                "Client Name: Bad Date"), clients(screen.get()));

        // A change while the screen is open shows each entry once; after leaving, changes reach it no more.
        store("ravi", "c", null);
        // Three rows, each once: the listener replaces the list on each change instead of adding
        // to what it already holds.
        assertEquals(Arrays.asList("Client Name: New Year", "Client Name: Year End", "Client Name: Bad Date"),
                clients(screen.get()));
        screen.pause().stop().destroy();
        store("ashakfield", "h", entry("Too Late", "9000000008", "04-01-2026 09:00:00"));
        assertEquals(3, clients(screen.get()).size());
    }

    @Test
    public void searchFiltersTheListAsTheTextChanges() throws Exception {
        signIn(ASHA);
        store("ashakfield", "a", entry("Kabir Stores", "9000000001", "01-01-2026 09:00:00"));
        store("ashakfield", "b", entry("Meena Traders", "9000000002", "02-01-2026 09:00:00"));
        ViewUserDataActivity mine = Robolectric.buildActivity(ViewUserDataActivity.class).setup().get();
        idle();

        // Lowercase "kab" matches "Kabir Stores", so the match ignores case and needs no whole
        // word.
        assertEquals(Arrays.asList("Client Name: Kabir Stores"), search(mine, "kab"));
        // Clearing the query brings back both rows.
        assertEquals(2, search(mine, "").size());
    }

    @Test
    public void exportWritesTheSheetAndSharesItThroughTheFileProvider() throws Exception {
        signIn(ASHA);
        store("ashakfield", "a", entry("Kabir Stores", "9000000001", "01-01-2026 09:00:00"));
        ViewUserDataActivity mine = Robolectric.buildActivity(ViewUserDataActivity.class).setup().get();
        idle();
        // The permission is granted before the click, so export goes straight to the share intent
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        mine.findViewById(R.id.share_layout).performClick();

        Intent send = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/vnd.ms-excel", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.melredor.almaxapplication.provider", uri.getAuthority());
        // The shared content URI's last path segment names the workbook written in the app's
        // external Downloads directory.
        File file = new File(mine.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), uri.getLastPathSegment());
        try (HSSFWorkbook sheet = new HSSFWorkbook(new FileInputStream(file))) {
            // getLastRowNum is zero-based, so 1 means one header row plus one row for the single
            // entry.
            assertEquals(1, sheet.getSheetAt(0).getLastRowNum());
            assertEquals(Arrays.asList("Client Name", "Counter Name", "Introducer", "Address", "Pin Code",
                    "Mobile 1", "Mobile 2", "Email", "Amount", "Created At"), cells(sheet.getSheetAt(0).getRow(0)));
            assertEquals(Arrays.asList("Kabir Stores", "Counter Kabir Stores", "Ravi", "Main Road", "560001",
                    "9000000001", "9000000002", "client@shop.com", "1500", "01-01-2026 09:00:00"),
                    cells(sheet.getSheetAt(0).getRow(1)));
        }
    }

    @Test
    public void editFillsTheFormAndWritesBackToTheSamePath() {
        signIn(ASHA);
        store("ashakfield", "a", entry("Kabir Stores", "9000000001", "01-01-2026 09:00:00"));
        // Editing is reached through the list row's tap, so the entry carries its node keys into
        // the form.
        UpdateDataActivity edit = openFirstRow();
        // The edit form uses R.id.pin where the add form uses R.id.pin_code.
        assertEquals("560001", ((EditText) edit.findViewById(R.id.pin)).getText().toString());

        ((EditText) edit.findViewById(R.id.amount)).setText("2500");
        edit.findViewById(R.id.update).performClick();
        idle();

        DataSnapshot entries = read(FirebaseHelper.getRootNode().child("ashakfield"));
        // Still one child, and node "a" holds the new amount, so the update overwrote the same
        // path instead of adding a node.
        assertEquals(1, entries.getChildrenCount());
        NewEntry saved = read(FirebaseHelper.getRootNode().child("ashakfield").child("a")).getValue(NewEntry.class);
        assertEquals("2500", saved.getAmount());
        assertEquals("Kabir Stores", saved.getClientName());
        assertTrue(shows(edit, "Data Updated Successfully!"));
        // After the snackbar the edit screen finishes.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void deleteRemovesTheEntry() {
        signIn(ASHA);
        store("ashakfield", "a", entry("Kabir Stores", "9000000001", "01-01-2026 09:00:00"));
        store("ashakfield", "b", entry("Meena Traders", "9000000002", "02-01-2026 09:00:00"));
        // With b newer, the first row is Meena Traders under node "b"; deleting it must leave only
        // "a".
        UpdateDataActivity edit = openFirstRow();

        edit.findViewById(R.id.delete).performClick();
        idle();

        DataSnapshot entries = read(FirebaseHelper.getRootNode().child("ashakfield"));
        assertEquals(1, entries.getChildrenCount());
        assertEquals("a", entries.getChildren().iterator().next().getKey());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void logoutClearsTheUserAndReturnsToSignIn() {
        signIn(ASHA);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        home.findViewById(R.id.logout).performClick();
        idle();

        // Logout clears the stored profile and sets the login flag to false; the true default in
        // the read shows the flag was written, not just dropped.
        assertNull(AlmaxUtil.getUserData(home));
        assertFalse(NSharedPreference.getPreferenceBoolean(home, "is_USER_LOGGED_IN", true));
        assertEquals(UserLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void leavingAListShowsTheInterstitialAtMostOnceAnHour() {
        signIn(ASHA);
        // Backing out of the list records when the interstitial was shown under ADD_1; the check
        // allows up to 60000 ms, one minute, of drift.
        Robolectric.buildActivity(ViewUserDataActivity.class).setup().get().onBackPressed();
        long shownAt = NSharedPreference.getPreferenceLong(RuntimeEnvironment.getApplication(), "ADD_1", 0);
        assertTrue(System.currentTimeMillis() - shownAt < 60000);

        // The stamp is moved back 3,000,000 ms, which is 50 minutes and still inside the hour. A
        // second back press must therefore leave it unchanged.
        NSharedPreference.setPreference(RuntimeEnvironment.getApplication(), "ADD_1", shownAt - 3000000);
        Robolectric.buildActivity(ViewUserDataActivity.class).setup().get().onBackPressed();
        assertEquals(shownAt - 3000000,
                NSharedPreference.getPreferenceLong(RuntimeEnvironment.getApplication(), "ADD_1", 0));

        // The list of all entries keeps its own hour.
        Robolectric.buildActivity(ViewAllDataActivity.class).setup().get().onBackPressed();
        // ADD_2 gets a fresh stamp although ADD_1 is recent, so the two lists keep separate hours.
        assertTrue(NSharedPreference.getPreferenceLong(RuntimeEnvironment.getApplication(), "ADD_2", 0) >= shownAt);
    }

    /** Opens the first row of "my entries" as the user's tap does. */
    static UpdateDataActivity openFirstRow() {
        // The list is built and idled so its rows exist before the first one is tapped.
        ViewUserDataActivity mine = Robolectric.buildActivity(ViewUserDataActivity.class).setup().get();
        idle();
        // The row's click starts UpdateDataActivity, and that started intent, with its "DATA"
        // extra, is used to build the edit screen.
        row(mine.findViewById(R.id.list), 0).rlNext.performClick();
        return Robolectric.buildActivity(UpdateDataActivity.class, shadowOf(mine).getNextStartedActivity())
                .setup().get();
    }

    /** Types an entry's nine values into a form whose pin code field is pinId. */
    static void fill(Activity form, int pinId, NewEntry entry) {
        // There are nine values because createdAt has no field. The order of values must match ids
        // one for one.
        String[] values = {entry.getClientName(), entry.getCounterName(), entry.getAddress(), entry.getPinCode(),
                entry.getMobile1(), entry.getMobile2(), entry.getEmail(), entry.getAmount(), entry.getIntroducer()};
        int[] ids = {R.id.client_name, R.id.counter_name, R.id.address, pinId, R.id.mobile1, R.id.mobile2,
                R.id.mail_id, R.id.amount, R.id.introducer};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
    }

    /**
     * getStringCellValue fails on a numeric cell, so this also checks that pin code, mobile
     * numbers and amount are written as text.
     */
    static List<String> cells(Row row) {
        List<String> cells = new ArrayList<>();
        row.forEach(cell -> cells.add(cell.getStringCellValue()));
        return cells;
    }
}
