/*
 * Checks the requests screens under Robolectric against the local test server: setUp gets the
 * server from StandIn.server() and registers one person, and each test opens MyRequestsPreActivity
 * or MyRequestsActivity with a from/to range as yyyyMMdd ints. It then idles the main looper until
 * the answer lands and checks rows, dialogs or filters. Expected counts are not fixed numbers;
 * count recomputes them from the server's own request data, so they follow the data file.
 * openList, waitForList, text and pick are package-visible helpers, and chooseFilter drives the
 * filter bottom sheet through its GridView.
 */
package com.eldefen.app.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eldefen.app.AppController;
import com.eldefen.app.MyRequestsActivity;
import com.eldefen.app.MyRequestsPreActivity;
import com.eldefen.app.R;
import com.eldefen.app.StandIn;
import com.eldefen.app.adapters.MyRequestsRecyclerAdapter;
import com.eldefen.app.classes.MyRequests;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import standin.StandInServer;

/** My requests: the range, the list from the stand-in, the empty answer and the filters. */
@RunWith(RobolectricTestRunner.class)
public class MyRequestsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The handle is kept for count and requests(); server() runs first so the settings already
        // point at this server when register syncs the profile.
        server = StandIn.server();
        StandIn.registerMario((AppController) RuntimeEnvironment.getApplication());
    }

    @Test
    public void chosenRangeListsThisPersonsRequests() throws Exception {
        MyRequestsPreActivity pre = Robolectric.buildActivity(MyRequestsPreActivity.class).setup().get();
        // DatePickerDialog months are zero-based, so 0 is January and 11 is December, giving 1
        // January to 31 December 2025.
        pick(pre.findViewById(R.id.fromdate), 2025, 0, 1);
        pick(pre.findViewById(R.id.todate), 2025, 11, 31);
        pre.findViewById(R.id.prosegui).performClick();
        Intent intent = shadowOf(pre).getNextStartedActivity();
        // The extras encode year*10000 + month*100 + day, e.g. 2025*10000 + 1*100 + 1 = 20250101.
        assertEquals(20250101, intent.getIntExtra("from", 0));
        assertEquals(20251231, intent.getIntExtra("to", 0));

        RecyclerView list = openList(intent);
        // count(-1, null) counts every request of this person in 2025, of any state and name.
        assertEquals(count(-1, null), list.getAdapter().getItemCount());
        View first = list.getChildAt(0); // sorted by start date: R-105 of 10/03/2025
        assertEquals("PERMESSO RETRIBUITO", text(first, R.id.title_text));
        assertEquals("10/03/2025 - 10/03/2025", text(first, R.id.date_text));
        assertEquals("Note: Pratiche in comune", text(first, R.id.nota_text));
    }

    @Test
    public void aRecycledRowShowsTheIconAndDatesOfItsOwnRequest() throws Exception {
        RecyclerView list = openList(new Intent(RuntimeEnvironment.getApplication(), MyRequestsActivity.class)
                .putExtra("from", 20250101).putExtra("to", 20251231));
        // The first request of the data file has full data, while unlisted has no dates and type
        // 4.
        MyRequests ferie = new Gson().fromJson(server.requests().get(0), MyRequests.class);
        MyRequests unlisted = new Gson().fromJson("{\"rd\": \"Malattia\", \"tp\": 4, \"st\": \"In attesa\"}", MyRequests.class);
        MyRequestsRecyclerAdapter adapter = new MyRequestsRecyclerAdapter(list.getContext(), Arrays.asList(unlisted, ferie));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        // Binding one holder to unlisted, then to the full request, then to unlisted again checks
        // that a reused row does not keep the previous request's duration and dates.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.image_type).getVisibility());
        adapter.onBindViewHolder(row, 0);
        assertEquals("", text(row.itemView, R.id.durata_text));
        assertEquals("", text(row.itemView, R.id.date_text));
    }

    @Test
    public void noRequestInTheRangeShowsTheNoRequestDialog() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyRequestsActivity.class)
                .putExtra("from", 20200101).putExtra("to", 20201231);
        Robolectric.buildActivity(MyRequestsActivity.class, intent).setup();
        String none = RuntimeEnvironment.getApplication().getString(R.string.infomap_nessuna_richiesta);
        StandIn.waitFor(() -> {
            // Each poll advances the looper clock by 500 ms so delayed posts run before the dialog
            // is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof SweetAlertDialog && d.isShowing() && none.equals(((SweetAlertDialog) d).getContentText());
        });
    }

    @Test
    public void unsuccessfulAnswerShowsTheErrorAndRemovingTheFilterKeepsTheScreen() throws Exception {
        // A path the server does not serve makes the answer unsuccessful; the next setUp resets
        // this property, since server() sets it on every call.
        System.setProperty("eldefen.api", server.url() + "missing/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyRequestsActivity.class)
                .putExtra("from", 20250101).putExtra("to", 20251231);
        MyRequestsActivity activity = Robolectric.buildActivity(MyRequestsActivity.class, intent).setup().get();
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof SweetAlertDialog && d.isShowing() && ((SweetAlertDialog) d).getAlertType() == SweetAlertDialog.ERROR_TYPE;
        });

        // After the error, removing the filter must leave the activity open.
        chooseFilter(activity, R.id.rimuovi);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void listIsFilteredByStateAndByNameUntilTheFilterIsRemoved() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyRequestsActivity.class)
                .putExtra("from", 20250101).putExtra("to", 20251231);
        MyRequestsActivity activity = Robolectric.buildActivity(MyRequestsActivity.class, intent).setup().get();
        RecyclerView list = waitForList(activity);

        chooseFilter(activity, R.id.stato);
        // Item 0 of the state dialog is matched against state id 1 in count.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // approvate
        assertEquals(count(1, null), list.getAdapter().getItemCount());
        // Guards against a vacuous pass: with no requests of that state, an empty list would match
        // too.
        assertTrue(count(1, null) > 0);

        chooseFilter(activity, R.id.richiesta);
        ShadowAlertDialog names = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The index is looked up by name because the order of the names dialog follows the data.
        int ferie = java.util.Arrays.asList(names.getItems()).indexOf("Ferie");
        names.clickOnItem(ferie);
        assertEquals(count(-1, "Ferie"), list.getAdapter().getItemCount());
        // Lets the RecyclerView lay out the filtered rows before child 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FERIE", text(list.getChildAt(0), R.id.title_text));

        chooseFilter(activity, R.id.rimuovi);
        // With the filter removed, every 2025 request shows again.
        assertEquals(count(-1, null), list.getAdapter().getItemCount());
    }

    /** Mario's requests of 2025 on the stand-in, of one state (or -1) and one name (or null). */
    private int count(int state, String name) {
        // A request counts when its subject is the code registerMario stores, its gdal starts with
        // 2025 and it passes both filters; one with stId 1 and rd "Ferie" counts for both count(1,
        // null) and count(-1, "Ferie").
        int n = 0;
        for (JsonObject r : server.requests()) {
            // A state of -1 or a null name turns that filter off.
            if (r.get("s").getAsString().equals("SGT-4F7A21") && r.get("gdal").getAsString().startsWith("2025")
                    && (state == -1 || r.get("stId").getAsInt() == state) && (name == null || name.equals(r.get("rd").getAsString()))) {
                n++;
            }
        }
        return n;
    }

    static RecyclerView openList(Intent intent) throws Exception {
        return waitForList(Robolectric.buildActivity(MyRequestsActivity.class, intent).setup().get());
    }

    /** The list shows one second after the answer. */
    static RecyclerView waitForList(MyRequestsActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits until an adapter is set and at least one row is laid out, so an empty answer ends
        // in waitFor's ten-second timeout.
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return list.getAdapter() != null && list.getChildCount() > 0;
        });
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a date field and sets the date in the picker it opens. */
    static void pick(View field, int year, int month, int day) {
        field.performClick();
        // Relies on the click having just opened the picker as the latest dialog; the positive
        // button delivers the date and the idle runs its listener.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The filter action, then one choice of its bottom sheet. */
    private static void chooseFilter(MyRequestsActivity activity, int choice) {
        shadowOf(activity).clickMenuItem(R.id.filter);
        // The bottom sheet is the latest dialog; its GridView entries are MenuItems, matched by
        // id, and the click passes a view built by the adapter for that position.
        GridView grid = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == choice) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, grid.getAdapter().getItemId(i));
                return;
            }
        }
        // Reached only when no entry of the sheet has the wanted id.
        throw new AssertionError("no such filter choice");
    }

    /**
     * Depth-first search in child order; returns the first view of the type, or null when none is
     * found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
