/*
 * Checks the rules the jobs depend on: required fields, which fields search looks at, how admin
 * status and the profile card are decided, a failed sign-in, and how export depends on permission
 * and records. It reuses AppTest's helpers and JobsTest's ASHA, fill and openFirstRow. Each case
 * asserts both the visible message and that nothing was saved, started or finished.
 */
package com.melredor.almaxapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melredor.almaxapplication.firebase.FirebaseHelper;
import com.melredor.almaxapplication.model.NewEntry;
import com.melredor.almaxapplication.util.AlmaxUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The rules and error paths that the jobs rest on. */
public class RulesTest extends AppTest {

    @Test
    public void anEmptyFieldBlocksAddAndUpdate() {
        signIn(JobsTest.ASHA);
        AddNewDataActivity add = Robolectric.buildActivity(AddNewDataActivity.class).setup().get();
        // An empty mobile1 is enough to block the submit, and the root check confirms nothing at
        // all was written.
        JobsTest.fill(add, R.id.pin_code, entry("Kabir Stores", "", null));
        add.findViewById(R.id.submit).performClick();
        idle();
        assertTrue(shows(add, "Please fill all the fields !"));
        assertFalse(read(FirebaseHelper.getRootNode()).exists());

        store("ashakfield", "a", entry("Kabir Stores", "9000000001", "01-01-2026 09:00:00"));
        UpdateDataActivity edit = JobsTest.openFirstRow();
        ((EditText) edit.findViewById(R.id.introducer)).setText("");
        edit.findViewById(R.id.update).performClick();
        idle();
        assertTrue(shows(edit, "Please fill all the fields to update !"));
        // The stored introducer is still "Ravi" and the screen stays open, so a blocked update
        // neither writes nor finishes.
        assertEquals("Ravi", read(FirebaseHelper.getRootNode().child("ashakfield").child("a"))
                .getValue(NewEntry.class).getIntroducer());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void searchIgnoresCaseAndSurroundingSpacesAndLooksAtItsFieldsOnly() throws Exception {
        signIn(JobsTest.ASHA);
        // The two entries sit under different users' keys, so only the all-entries screen lists
        // both.
        store("ashakfield", "a", new NewEntry("Kabir Stores", "Ram", "Lake View", "560001", "9000000001",
                "8111111111", "kabir@shop.com", "1500", "01-01-2026 09:00:00", "Ravi"));
        store("ravi", "b", new NewEntry("Meena Traders", "Sita", "Hill Road", "600002", "9000000002",
                "8222222222", "meena@shop.com", "2500", "02-01-2026 09:00:00", "Gopal"));
        ViewAllDataActivity all = Robolectric.buildActivity(ViewAllDataActivity.class).setup().get();
        idle();

        // "  KABIR " matches, so the query is trimmed and compared without case.
        assertEquals(Arrays.asList("Client Name: Kabir Stores"), search(all, "  KABIR "));
        // The query matches counter name, address, pin code, created date and mobile1.
        for (String meenasField : new String[]{"sita", "hill", "600002", "02-01-2026", "9000000002"}) {
            assertEquals(meenasField, Arrays.asList("Client Name: Meena Traders"), search(all, meenasField));
        }
        // Mobile2, email, amount and introducer are not searched, so each of these gives an empty
        // list.
        for (String unsearched : new String[]{"8222222222", "@shop", "2500", "gopal"}) {
            assertEquals(unsearched, Collections.emptyList(), search(all, unsearched));
        }
    }

    @Test
    public void homeShowsTheAdminSectionOnlyForAListedKeyAndNoCardWithoutAPhoto() {
        signIn(JobsTest.ASHA);
        // Only "ravi" is listed, and ASHA's key is "ashakfield", so the admin section stays
        // hidden. ASHA also has no photo, so the card is gone.
        FirebaseHelper.getLoginNode().child("ravi").setValue(true, (error, ref) -> { });
        idle();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.admin_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.card).getVisibility());

        // "AshaKField" still matches "ashakfield", so the admin lookup ignores case.
        FirebaseHelper.getLoginNode().child("AshaKField").setValue(true, (error, ref) -> { });
        idle();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.admin_layout).getVisibility());
    }

    @Test
    public void aSignInWithoutAnAccountShowsTheFailureAndStays() {
        UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();

        // A cancelled picker with no data must give the failure toast, save no profile and start
        // no screen.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        assertEquals("Something wen wrong.Please try again..", ShadowToast.getTextOfLatestToast());
        assertNull(AlmaxUtil.getUserData(login));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void exportAsksForStorageFirstAndNeedsRecords() {
        signIn(JobsTest.ASHA);
        ViewUserDataActivity mine = Robolectric.buildActivity(ViewUserDataActivity.class).setup().get();
        idle();
        // Opening the list on an empty database already shows "No data found".
        assertEquals("No data found", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mine.findViewById(R.id.share_layout).performClick();
        // With permission but no entries, export stops at the records check.
        assertEquals("No records to share.", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permission denied and one record, the click asks for storage instead of exporting.
        store("ashakfield", "a", entry("Kabir Stores", "9000000001", "01-01-2026 09:00:00"));
        mine.findViewById(R.id.share_layout).performClick();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(mine).getLastRequestedPermission().requestedPermissions));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(mine).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A grant delivered with request code 1 resumes the export and ends in the ACTION_SEND
        // share.
        mine.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_SEND, shadowOf(mine).getNextStartedActivity().getAction());
    }
}
