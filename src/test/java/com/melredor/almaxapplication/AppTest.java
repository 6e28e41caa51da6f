package com.melredor.almaxapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.melredor.almaxapplication.firebase.FirebaseHelper;
import com.melredor.almaxapplication.model.NewEntry;
import com.melredor.almaxapplication.model.User;
import com.melredor.almaxapplication.util.NSharedPreference;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the tests share: an empty database, a signed-in user, and reading what the app shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void emptyDatabase() throws Exception {
        // Both the entries and the admin list are removed so nothing one test stored reaches the
        // next.
        FirebaseHelper.getRootNode().removeValue();
        FirebaseHelper.getLoginNode().removeValue();
        // The removals complete only once the main looper runs its queued work.
        idle();
        // FileProvider keeps the roots it first saw for the whole process; each test has new ones.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Runs everything queued on the main looper; the tests rely on database callbacks arriving
     * there.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores the account as UserLogin does after a sign-in. */
    static void signIn(User user) {
        // These preference keys must match the ones the app reads, or the screens see no signed-in
        // user.
        NSharedPreference.setPreference(RuntimeEnvironment.getApplication(), "is_USER_LOGGED_IN", true);
        NSharedPreference.setPreference(RuntimeEnvironment.getApplication(), "USER_DATA",
                new Gson().toJson(user));
    }

    static NewEntry entry(String clientName, String mobile1, String createdAt) {
        // Pin 560001, the second mobile, the email, the amount 1500 and the introducer Ravi are
        // fixed here; the export and edit tests assert them.
        return new NewEntry(clientName, "Counter " + clientName, "Main Road", "560001", mobile1,
                "9000000002", "client@shop.com", "1500", createdAt, "Ravi");
    }

    static void store(String userKey, String node, NewEntry entry) {
        FirebaseHelper.getRootNode().child(userKey).child(node).setValue(entry, (error, ref) -> { });
        // The write, and any listener it triggers, lands only after this idle.
        idle();
    }

    static DataSnapshot read(DatabaseReference reference) {
        // A one-element array lets the anonymous listener hand the snapshot back; it stays null if
        // the listener never fires.
        DataSnapshot[] snapshot = new DataSnapshot[1];
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            }
        });
        idle();
        return snapshot[0];
    }

    /** The client names that the list screen's rows show, top to bottom. */
    static List<String> clients(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        // Each position is bound into a fresh holder, so names come from the adapter's data, not
        // from laid-out rows.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(row(list, i).tvClientName.getText().toString());
        }
        return names;
    }

    static LoadDataAdapter.MyViewHolder row(RecyclerView list, int position) {
        LoadDataAdapter adapter = (LoadDataAdapter) list.getAdapter();
        // View type 0 is assumed for every row.
        LoadDataAdapter.MyViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** Types the query into the list screen's action-bar search; the filter answers on its own thread. */
    static List<String> search(Activity activity, String query) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.list);
        boolean[] published = {false};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                published[0] = true;
            }
        });
        // The first SearchView found in the window is taken.
        views(activity.getWindow().getDecorView(), SearchView.class).get(0).setQuery(query, false);
        // Waits at most 500 × 10 ms = 5 s; if the filter never publishes, the current rows are
        // returned without failing.
        for (int i = 0; i < 500 && !published[0]; i++) {
            Thread.sleep(10);
            idle();
        }
        return clients(activity);
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself counts when it has the type.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Whether a text (a snackbar's, say) is on the activity's screen. A snackbar is then let time
     * out: one shown while another is still up waits in a queue that holds it only weakly, shared
     * by every screen and test, and a garbage collection there loses it.
     */
    static boolean shows(Activity activity, String text) {
        boolean shown = false;
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
            shown |= view.getText().toString().equals(text);
        }
        // Four seconds are let pass after reading, so this snackbar is gone before the next one
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shown;
    }
}
