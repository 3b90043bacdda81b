/*
 * Tests the present/absent staff flow. A pre-screen picks a date and time and starts the unit
 * tree, passing the choice as a "select" string and a "check" flag. The tree comes from the
 * server; nodes expand on click and can be checked by menu. Accept saves the checked units in
 * AppController and opens the people list, which asks the server for people in Presenti and
 * Assenti sections. Clockings for the list are created beforehand through the app's own upload
 * call. The helpers walk the view hierarchy to read the shown texts and count checked boxes.
 */
package com.eldefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.eldefen.app.api.PLNetworkConnection;
import com.eldefen.app.classes.UO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Present and absent staff: pre-screen, unit tree, people list, against the stand-in as Giulia. */
@RunWith(RobolectricTestRunner.class)
public class PresentiAssentiTest {

    private AppController app;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        app = (AppController) RuntimeEnvironment.getApplication();
        // Each test starts with a registered user, created in setUp before any activity is built.
        StandIn.registerGiulia(app);
    }

    @Test
    public void dateAndTimeThenTheUnitTree() throws Exception {
        PrePresentiAssentiActivity pre = Robolectric.buildActivity(PrePresentiAssentiActivity.class).setup().get();
        pre.findViewById(R.id.selectdate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 2 is shown as month 03 in the label below.
        date.updateDate(2025, 2, 3);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pre.findViewById(R.id.selecthour).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("03/03/2025", ((TextView) pre.findViewById(R.id.selectdate)).getText().toString());
        assertEquals("09:05", ((TextView) pre.findViewById(R.id.selecthour)).getText().toString());

        pre.findViewById(R.id.prosegui).performClick();
        Intent next = shadowOf(pre).getNextStartedActivity();
        assertEquals(PresentiAssentiActivity.class.getName(), next.getComponent().getClassName());
        // The chosen date and time are forwarded as an ISO-like local string with milliseconds.
        // Default true for "check" proves that false really comes from the extra.
        assertEquals("2025-03-03T09:05:00.000", next.getStringExtra("select"));
        assertFalse(next.getBooleanExtra("check", true));

        PresentiAssentiActivity tree = openTree(next);
        // Before any click only the root label is shown. Children are indented by four spaces and
        // grandchildren by seven, and texts() skips hidden rows.
        List<String> shown = texts(tree.findViewById(R.id.myrelative));
        assertEquals(Arrays.asList("Unità Organizzativa"), shown);
        clickNode(tree, "Unità Organizzativa");
        clickNode(tree, "Direzione");
        shown = texts(tree.findViewById(R.id.myrelative));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Direzione", "    Amministrazione", "    Produzione", "    Qualità")));
        assertFalse(shown.contains("       Reparto montaggio")); // Produzione is still closed
    }

    @Test
    public void selectAllAndNone() throws Exception {
        PresentiAssentiActivity tree = openTree(treeIntent());
        // Select-all checks the five shown boxes. Accept saves the checked units, in this order,
        // into the application, and starts the list with the same "select" value.
        shadowOf(tree).clickMenuItem(R.id.action_select);
        assertEquals(5, checked(tree.findViewById(R.id.myrelative)));
        tree.findViewById(R.id.accept).performClick();
        List<String> eids = new ArrayList<>();
        for (UO u : app.getSelectedUO()) eids.add(u.eid);
        assertEquals(Arrays.asList("UO-DIR", "UO-AMM", "UO-PROD", "UO-PROD-A", "UO-PROD-B"), eids); // not UO-QUA
        Intent list = shadowOf(tree).getNextStartedActivity();
        assertEquals(PresentiAssentiListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("2025-03-03T09:05:00.000", list.getStringExtra("select"));

        shadowOf(tree).clickMenuItem(R.id.action_unselect);
        assertEquals(0, checked(tree.findViewById(R.id.myrelative)));
    }

    @Test
    public void acceptWithNothingSelectedWarns() throws Exception {
        PresentiAssentiActivity tree = openTree(treeIntent());
        // With nothing checked, accept shows a warning and starts no activity, so the next started
        // intent is null.
        tree.findViewById(R.id.accept).performClick();
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.WARNING_TYPE, alert.getAlertType());
        assertEquals(tree.getString(R.string.infomap_non_selezionato), alert.getContentText());
        assertNull(shadowOf(tree).getNextStartedActivity());
    }

    @Test
    public void peopleOfTheChosenUnitsInSections() throws Exception {
        clock("SGT-4F7A21", "PRF-1001", 3, 8, 0, "E");   // Mario, Reparto montaggio: in
        clock("SGT-2D8E90", "PRF-1003", 3, 8, 10, "E");  // Luca, Reparto verniciatura: in and out
        clock("SGT-2D8E90", "PRF-1003", 3, 12, 0, "U");
        clock("SGT-2D8E90", "PRF-1003", 3, 14, 0, "E");  // after the chosen time
        // At 13:00 the 14:00 entry is ignored. The second profile's last event before then is U at
        // 12:00, so it counts as absent, with both of its earlier clockings listed. People of
        // sub-units under UO-PROD are included.
        PresentiAssentiListActivity list = openList("2025-03-03T13:00:00.000", "UO-AMM", "UO-PROD");
        assertEquals(Arrays.asList("Presenti (1)", "Rossi Mario", "Reparto montaggio", "E 08:00",
                "Assenti (2)", "Bianchi Giulia", "Amministrazione", "Nessuna timbratura",
                "Esposito Luca", "Reparto verniciatura", "E 08:10   U 12:00"), texts(list.findViewById(R.id.recycler)));
    }

    @Test
    public void listOpenedWithoutExtrasOnAnUnsuccessfulAnswerShowsTheErrorThatClosesIt() throws Exception {
        UO unit = new UO();
        unit.eid = "UO-AMM";
        app.setSelectedUO(Arrays.asList(unit));
        // Pointing the API base at a "missing/" path makes the request fail. No "select" extra is
        // given, and units come only from the application.
        System.setProperty("eldefen.api", StandIn.server().url() + "missing/");
        PresentiAssentiListActivity list = Robolectric.buildActivity(PresentiAssentiListActivity.class,
                new Intent(app, PresentiAssentiListActivity.class)).setup().get();
        // Polls in 500 ms looper steps until the alert turns to the error type. Confirming it must
        // finish the activity.
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return list.alertTimb.getAlertType() == SweetAlertDialog.ERROR_TYPE;
        });
        assertTrue(list.alertTimb.isShowing());
        list.alertTimb.findViewById(R.id.confirm_button).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void pullToRefreshAsksAgain() throws Exception {
        // The first list has no clockings for that day, so the only person is absent. The 09:00
        // entry added afterwards is before 13:00, so after refresh the person moves to Presenti.
        PresentiAssentiListActivity list = openList("2025-03-04T13:00:00.000", "UO-AMM");
        assertEquals(Arrays.asList("Assenti (1)", "Bianchi Giulia", "Amministrazione", "Nessuna timbratura"),
                texts(list.findViewById(R.id.recycler)));
        clock("SGT-9C3B55", "PRF-1002", 4, 9, 0, "E");
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_container);
        // The refresh listener is read through reflection and called directly, because setting the
        // layout to refreshing from code does not notify it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        StandIn.waitFor(() -> texts(recycler).contains("Presenti (1)"));
        assertEquals(Arrays.asList("Presenti (1)", "Bianchi Giulia", "Amministrazione", "E 09:00"), texts(recycler));
    }

    // ---- helpers ----

    private static Intent treeIntent() {
        // Carries the same extras the pre-screen forwards, so tree tests can skip the pre-screen.
        return new Intent(RuntimeEnvironment.getApplication(), PresentiAssentiActivity.class)
                .putExtra("select", "2025-03-03T09:05:00.000").putExtra("check", false);
    }

    /** Starts the unit screen and waits for the tree (built a second after the answer). */
    private PresentiAssentiActivity openTree(Intent intent) throws Exception {
        PresentiAssentiActivity tree = Robolectric.buildActivity(PresentiAssentiActivity.class, intent).setup().get();
        // Waits until the application holds the retrieved units, then idles two seconds so the
        // delayed tree build runs.
        StandIn.waitFor(() -> app.getRetrievedUO() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return tree;
    }

    /**
     * The units carry only their eid; the list reads them from the application, not from the
     * intent. It waits for the first adapter items, then idles two seconds so the delayed display
     * runs.
     */
    private PresentiAssentiListActivity openList(String select, String... eids) throws Exception {
        List<UO> chosen = new ArrayList<>();
        for (String eid : eids) {
            UO u = new UO();
            u.eid = eid;
            chosen.add(u);
        }
        app.setSelectedUO(chosen);
        Intent intent = new Intent(app, PresentiAssentiListActivity.class).putExtra("select", select).putExtra("check", false);
        PresentiAssentiListActivity list = Robolectric.buildActivity(PresentiAssentiListActivity.class, intent).setup().get();
        StandIn.waitFor(() -> list.adapter.getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return list;
    }

    /** A clocking on the given day of March 2025, sent by the app's own upload. */
    private void clock(String soggetto, String profilo, int day, int hour, int minute, String verso) {
        // Positional arguments: year, month 3 counting from one (unlike the date picker), day,
        // hour, minute, second 0, direction, then fixed empty or zero fields. The reply is used as
        // the assertion message, so a failure shows what the server said.
        String r = new PLNetworkConnection().UploadTimbrature(app, 2025, 3, day, hour, minute, 0, verso, "", soggetto,
                profilo, "", "", "0", "0", "0", "OR01", 0, 0, "", "", "", null);
        assertTrue(r, r.startsWith("OK-"));
    }

    private static void clickNode(PresentiAssentiActivity tree, String label) {
        // The label must match exactly, leading spaces included. It climbs from the TextView to
        // the first ancestor with a click listener, since the row rather than the label handles
        // clicks. A missing label makes v null and fails on the first check.
        View v = find(tree.findViewById(R.id.myrelative), label);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Depth-first in child order, returning the first match, or null when none is found.
     */
    private static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Texts of the shown TextViews (not check boxes), in layout order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A hidden view drops its whole subtree, so collapsed tree nodes contribute nothing.
        if (!v.isShown()) return out;
        // CheckBox extends TextView, so boxes are excluded explicitly, and empty texts are left
        // out as well.
        if (v instanceof TextView && !(v instanceof CheckBox) && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static int checked(View v) {
        // Counts checked boxes that are shown. Recursion still enters hidden groups, but their
        // boxes are not shown and add nothing.
        int n = v instanceof CheckBox && v.isShown() && ((CheckBox) v).isChecked() ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += checked(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }
}
