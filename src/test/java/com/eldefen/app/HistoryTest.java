/*
 * Drives the history screens under Robolectric. The date-range screen passes its dates and a
 * local/server flag to StoricoActivity, which fills a TableLayout with day headers and clocking
 * rows, read either from the device database or from the server. setUp registers a device, waits
 * until the synced profile allows local clockings, and opens the database connection that store()
 * and uploadState() share with the screen. Tests write rows with store(), build the screen with
 * history(), and read the export mail text back as strict JSON through export().
 */
package com.eldefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.eldefen.app.api.ConfigurationAPI;
import com.eldefen.app.api.PLNetworkConnection;
import com.eldefen.app.classes.ProfiloComplete;
import com.eldefen.app.database.MyDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** History: the date screen, the local and the server history, the export. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Day/month/year pattern used both for the text of the date fields and for the from/to extras,
     * so the two compare equal as strings.
     */
    private static final SimpleDateFormat DMY = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
    private AppController app;
    private MyDatabase db;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        app = (AppController) RuntimeEnvironment.getApplication();
        StandIn.registerMario(app);
        // The profile sync finishes later, so waitFor polls a fresh ProfiloComplete until
        // ShowLocalClockings is set before any test asks for the local history.
        app.getAggiornamentoAnagrafica(true);
        StandIn.waitFor(() -> new ProfiloComplete(app).ShowLocalClockings);
        // One open connection lasts the whole test, and the screen sees every row that store()
        // writes through it.
        db = new MyDatabase(app);
        db.open();
    }

    /**
     * Returns now shifted back by daysAgo days, keeping the current time of day; a negative value
     * moves forward, so day(-1) is tomorrow and day(0) is today.
     */
    private static Calendar day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c;
    }

    /**
     * Writes one clocking for the fixed subject and installation at the given hour on day d;
     * Calendar.MONTH is zero-based, hence the +1. A lat of 0 also zeroes longitude and accuracy,
     * giving a row with no position; any other lat is paired with longitude 12.49 and accuracy
     * 12.7. upload is stored as the row's upload state, which selects the status icon.
     */
    private void store(Calendar d, int ora, String verso, double lat, String address, String voce, int upload) {
        db.insertTimbraturaToDB("it-IT", "OR01", "SGT-4F7A21", "482913", d.get(Calendar.YEAR), d.get(Calendar.MONTH) + 1,
                d.get(Calendar.DAY_OF_MONTH), ora, 0, 0, verso, "", "nota", lat == 0 ? 0 : 12.49, lat, lat == 0 ? 0 : 12.7,
                upload, 1, 0, address, voce, "", "19700101000000");
    }

    /**
     * Covers the same fifteen-days-to-today range that the pre screen offers by default; the check
     * extra set to true makes the screen read the local database, false makes it ask the server.
     */
    private StoricoActivity history(boolean local) {
        Intent intent = new Intent(app, StoricoActivity.class)
                .putExtra("from", DMY.format(day(15).getTime())).putExtra("to", DMY.format(day(0).getTime()))
                .putExtra("check", local);
        return Robolectric.buildActivity(StoricoActivity.class, intent).setup().get();
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    /**
     * Returns the resource id the row's ImageView drawable was created from, read through its
     * shadow, so icons are compared by drawable id.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Uses the default locale with the full weekday and month name; each section row of the table
     * must match this text exactly.
     */
    private static String header(Calendar d) {
        return new SimpleDateFormat("EEEE, dd MMMM yyyy").format(d.getTime());
    }

    /**
     * Reads upload_server of row ID id at cursor position id - 1; this relies on IDs starting at 1
     * and rows coming back in insertion order with none deleted.
     */
    private int uploadState(int id) {
        Cursor c = db.getAllTimbrature();
        c.moveToPosition(id - 1);
        return c.getInt(c.getColumnIndex("upload_server"));
    }

    @Test
    public void historyDatesDefaultToTheLastFifteenDaysAndAreChecked() throws Exception {
        StoricoPreActivity pre = Robolectric.buildActivity(StoricoPreActivity.class).setup().get();
        TextView from = pre.findViewById(R.id.fromdate), to = pre.findViewById(R.id.todate);
        assertEquals(DMY.format(day(15).getTime()), from.getText().toString());
        assertEquals(DMY.format(day(0).getTime()), to.getText().toString());
        // The proceed button is located by position, as the last child of the content root, so
        // reordering that layout breaks this lookup.
        ViewGroup root = (ViewGroup) ((ViewGroup) pre.findViewById(android.R.id.content)).getChildAt(0);
        View prosegui = root.getChildAt(root.getChildCount() - 1);

        prosegui.performClick();
        Intent started = shadowOf(pre).getNextStartedActivity();
        assertEquals(StoricoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(from.getText().toString(), started.getStringExtra("from"));
        assertEquals(to.getText().toString(), started.getStringExtra("to"));
        // With a network available the switch starts off, so the screen is asked for the server
        // history.
        assertFalse(started.getBooleanExtra("check", true));

        from.performClick(); // a start after the end
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A start date of tomorrow falls after the end date, which is today.
        Calendar tomorrow = day(-1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker's date listener is run by idling the main looper, so the field holds the new
        // date before proceeding.
        shadowOf(Looper.getMainLooper()).idle();
        prosegui.performClick();
        assertEquals(app.getString(R.string.infomap_incongruente), ShadowToast.getTextOfLatestToast());
        // The inconsistent range is refused with a toast, and no activity is started.
        assertNull(shadowOf(pre).getNextStartedActivity());

        // without a network the local switch is on, and only the local history can be asked for
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StoricoPreActivity offline = Robolectric.buildActivity(StoricoPreActivity.class).setup().get();
        SwitchCompat local = offline.findViewById(R.id.checkBox);
        assertTrue(local.isChecked());
        // prosegui is called directly with a null View, the way the button runs it.
        offline.prosegui(null);
        assertTrue(shadowOf(offline).getNextStartedActivity().getBooleanExtra("check", false));
        // Asking for the server history while offline is refused with the connection toast.
        local.setChecked(false);
        offline.prosegui(null);
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertEquals(app.getString(R.string.infomap_non_abilitato_connessione), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localHistoryShowsStoredClockingsByDayAndPutsRowsBackInTheQueue() throws Exception {
        store(day(1), 8, "E", 41.89, "Via Roma 1, Roma", "0001", 1);   // ID 1
        store(day(1), 17, "U", 0, "", "", 2);                          // ID 2, discarded
        store(day(0), 9, "E", 41.89, "null", "", 0);                   // ID 3, waiting
        store(day(30), 9, "E", 41.89, "Via Roma 1, Roma", "", -1);     // out of range
        // The row 30 days back lies outside the fifteen-day range, so it never shows.
        StoricoActivity activity = history(true);
        TableLayout table = activity.findViewById(R.id.tableLayout);
        // Five children: two day headers plus three rows.
        StandIn.waitFor(() -> table.getChildCount() == 5);

        // Days run newest first, and rows inside a day do too: today's header and row, then
        // yesterday's header, the 17:00 exit, and the 08:00 entry.
        assertEquals(header(day(0)), text(table.getChildAt(0), R.id.section).getText().toString());
        View today = table.getChildAt(1);
        // The time reads as the direction letter plus HHmm: hour 9, minute 0 gives "E 0900".
        assertEquals("E 0900", text(today, R.id.ora).getText().toString());
        assertEquals(app.getColor(R.color.entrata), text(today, R.id.ora).getCurrentTextColor());
        assertEquals(app.getColor(R.color.entrata),
                ((ColorDrawable) ((ImageView) today.findViewById(R.id.imgVerso)).getDrawable()).getColor());
        // The stored text "null" counts as no address and is replaced by the localized wording; an
        // accuracy of 12.7 is shown as (12m), without decimals.
        assertEquals(app.getString(R.string.infomap_no_address) + " (12m)", text(today, R.id.descrizione).getText().toString());
        // An empty voce hides the causale line altogether.
        assertEquals(View.GONE, text(today, R.id.causale).getVisibility());
        // Upload state 0 shows the hourglass.
        assertEquals(R.drawable.hourglass, icon(today, R.id.statoreq));
        assertEquals(header(day(1)), text(table.getChildAt(2), R.id.section).getText().toString());
        View exit = table.getChildAt(3);
        assertEquals("U 1700", text(exit, R.id.ora).getText().toString());
        assertEquals(app.getColor(R.color.uscita), text(exit, R.id.ora).getCurrentTextColor());
        // A row without a position shows "---" instead of an address and distance.
        assertEquals("---", text(exit, R.id.descrizione).getText().toString());
        // A row without a position gets the request type icon, while a geolocated row gets
        // geolocalized.
        assertEquals(R.drawable.request, icon(exit, R.id.tipotimb));
        // Upload state 2 shows the warning icon.
        assertEquals(R.drawable.warning, icon(exit, R.id.statoreq));
        View entry = table.getChildAt(4);
        assertEquals("Via Roma 1, Roma (12m)", text(entry, R.id.descrizione).getText().toString());
        // The voce code follows the localized label.
        assertEquals(app.getString(R.string.infomap_voce_storico) + " 0001", text(entry, R.id.causale).getText().toString());
        assertEquals(R.drawable.geolocalized, icon(entry, R.id.tipotimb));
        // Upload state 1 shows requestapprove.
        assertEquals(R.drawable.requestapprove, icon(entry, R.id.statoreq));

        // Resend puts discarded rows back in the queue, so row ID 2 goes from 2 to 0. The table is
        // rebuilt, and the wait is for its hourglass.
        shadowOf(activity).clickMenuItem(R.id.action_resend);
        StandIn.waitFor(() -> table.getChildCount() == 5 && icon(table.getChildAt(3), R.id.statoreq) == R.drawable.hourglass);
        assertEquals(0, uploadState(2));

        // A long click re-queues just that row, here ID 1 from state 1 to 0, and refreshes its
        // icon in place.
        table.getChildAt(4).performLongClick();
        assertEquals(0, uploadState(1));
        assertEquals(R.drawable.hourglass, icon(table.getChildAt(4), R.id.statoreq));
    }

    @Test
    public void serverHistoryShowsUploadedClockingsWithTheirApprovalState() throws Exception {
        ConfigurationAPI conf = ConfigurationAPI.getInstance(app);
        Calendar y = day(1);
        // Sends yesterday's 08:15 entry straight to the server with accuracy "10"; a reply
        // beginning with OK- means it was accepted.
        String online = new PLNetworkConnection().UploadTimbrature(app, y.get(Calendar.YEAR), y.get(Calendar.MONTH) + 1,
                y.get(Calendar.DAY_OF_MONTH), 8, 15, 0, "E", null, conf.codice_autorizzazione, conf.profilo, conf.codice_email,
                "", "12.49", "41.89", "10", conf.impianto, 1, 0, "Via Roma 1, Roma", "0001", null, "19700101000000");
        assertTrue(online.startsWith("OK-"));
        // Today's 12:00 exit, with no position, waits locally in state 0 until UploadAllTimbrature
        // sends it and answers "OK".
        store(day(0), 12, "U", 0, "", "", 0);
        assertEquals("OK", new PLNetworkConnection().UploadAllTimbrature(app, null));

        StoricoActivity activity = history(false);
        TableLayout table = activity.findViewById(R.id.tableLayout);
        // Four children: one header and one row for each of the two days.
        StandIn.waitFor(() -> table.getChildCount() == 4);

        // Unlike the local history, the server list runs oldest day first: yesterday's header and
        // entry, then today's header and exit.
        assertEquals(header(y), text(table.getChildAt(0), R.id.section).getText().toString());
        View entry = table.getChildAt(1);
        assertEquals("E 0815", text(entry, R.id.ora).getText().toString());
        // The accuracy "10" sent with the upload comes back shown as (10m).
        assertEquals("Via Roma 1, Roma (10m)", text(entry, R.id.descrizione).getText().toString());
        // The server answers with the voce's description, so code 0001 is shown as Trasferta, not
        // as the code.
        assertEquals(app.getString(R.string.infomap_voce_storico) + " Trasferta", text(entry, R.id.causale).getText().toString());
        assertEquals(R.drawable.requestapprove, icon(entry, R.id.statoreq));
        View exit = table.getChildAt(3);
        assertEquals("U 1200", text(exit, R.id.ora).getText().toString());
        assertEquals("---", text(exit, R.id.descrizione).getText().toString());
        assertEquals(View.GONE, text(exit, R.id.causale).getVisibility());
        // The two uploaded rows carry different approval states from the server, shown as
        // requestapprove and requestpending.
        assertEquals(R.drawable.requestpending, icon(exit, R.id.statoreq));
    }

    @Test
    public void exportMailsTheStoredClockingsAsJsonAndKeepsTheScreenWorking() throws Exception {
        // The export resolves a mailto SENDTO, so a matching activity must exist first.
        installMailApp();
        StoricoActivity activity = history(true);
        TableLayout table = activity.findViewById(R.id.tableLayout);

        // Even with no rows the export is valid JSON: Lingua is the default locale with _ replaced
        // by -, so it_IT becomes it-IT, and Transazioni is an empty array.
        JsonObject empty = export(activity);
        assertEquals(Locale.getDefault().toString().replace("_", "-"), empty.get("Lingua").getAsString());
        assertEquals(0, empty.getAsJsonArray("Transazioni").size());

        store(day(1), 8, "E", 41.89, "Via Roma 1, Roma", "0001", 2);
        shadowOf(activity).clickMenuItem(R.id.action_resend); // the screen reads the database again
        // One header plus one row.
        StandIn.waitFor(() -> table.getChildCount() == 2);
        JsonArray rows = export(activity).getAsJsonArray("Transazioni");
        assertEquals(1, rows.size());
        JsonObject row = rows.get(0).getAsJsonObject();
        assertEquals("SGT-4F7A21", row.get("Soggetto").getAsString());
        assertEquals("E", row.get("Verso").getAsString());
        // The stored latitude comes back as a JSON number, compared here with a tolerance.
        assertEquals(41.89, row.get("Latitudine").getAsDouble(), 1e-9);
        assertEquals("Via Roma 1, Roma", row.get("GeoAddress").getAsString());

        // Marking row 1 uploaded and then long-clicking it shows the screen still reacts after the
        // export: the row goes back to state 0.
        db.updateTimbraturaUploadedFromID("1");
        table.getChildAt(1).performLongClick();
        assertEquals(0, uploadState(1));
    }

    @Test
    public void exportKeepsANoteWithQuotesAndALineBreak() throws Exception {
        installMailApp();
        Calendar d = day(1);
        // The JSON text must escape both the quotes and the line break for the strict reader in
        // export() to return this exact note.
        String note = "Consegna al cantiere \"Nord\"\nturno 2";
        db.insertTimbraturaToDB("it-IT", "OR01", "SGT-4F7A21", "482913", d.get(Calendar.YEAR), d.get(Calendar.MONTH) + 1,
                d.get(Calendar.DAY_OF_MONTH), 8, 0, 0, "E", "", note, 12.49, 41.89, 12.7, 0, 1, 0, "Via Roma 1, Roma", "", "", "19700101000000");

        // The screen is built after the insert, so its single row is the note row.
        JsonObject row = export(history(true)).getAsJsonArray("Transazioni").get(0).getAsJsonObject();
        assertEquals(note, row.get("Nota").getAsString());
        assertEquals("OR01", row.get("Installazione").getAsString());
    }

    /** A mail app that takes mailto: addresses, as the export's SENDTO needs. */
    private void installMailApp() throws Exception {
        // Registers an activity whose filter accepts ACTION_SENDTO with mailto data in the default
        // category, so the query in export() finds exactly this one.
        ComponentName mail = new ComponentName("it.example.mail", "it.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
    }

    /** Runs the export menu and returns the mail text read as strict JSON, checking a mail app can take it. */
    private JsonObject export(StoricoActivity activity) throws Exception {
        // The chooser may start after the menu click returns, so waitFor peeks at the next started
        // activity without consuming it.
        shadowOf(activity).clickMenuItem(R.id.action_export);
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser's EXTRA_INTENT, and exactly one installed
        // activity must resolve it.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, app.getPackageManager().queryIntentActivities(send, 0).size());
        // Runs the main-looper tasks posted during the export before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        JsonReader strict = new JsonReader(new StringReader(send.getStringExtra(Intent.EXTRA_TEXT)));
        // Lenient mode is off, so non-standard JSON such as unquoted or single-quoted strings
        // makes read() throw.
        strict.setLenient(false);
        return new Gson().getAdapter(JsonObject.class).read(strict);
    }
}
