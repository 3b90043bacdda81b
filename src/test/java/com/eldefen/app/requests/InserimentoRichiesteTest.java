/*
 * Exercises the request-insertion screen under Robolectric. In step 1 a search field narrows a
 * list of request types, and picking the single remaining row opens step 2's form. The end button
 * then either shows the alert of a broken rule or, after a confirm dialog, sends the request to
 * the server from StandIn.server(). Helpers pick a type by search text, return the form view,
 * confirm and wait for a new server record, and assert a rule's alert. Tests read saved fields
 * such as cid, d, stId, gdal and gal, and one opens MyRequestsActivity to find the new request
 * listed.
 */
package com.eldefen.app.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eldefen.app.AppController;
import com.eldefen.app.InserimentoRichiesteActivity;
import com.eldefen.app.MyRequestsActivity;
import com.eldefen.app.R;
import com.eldefen.app.StandIn;
import com.eldefen.app.adapters.RequestRecyclerAdapter;
import com.eldefen.app.api.ConfigurationAPI;
import com.eldefen.app.classes.RichiestaDettaglio;
import com.eldefen.app.database.MyDatabase;
import com.eldefen.app.fragment.FirstStepFragment;
import com.google.gson.JsonObject;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

/** Inserting a request: the types of step 1, the form of step 2, its rules and the save. */
@RunWith(RobolectricTestRunner.class)
public class InserimentoRichiesteTest {

    private StandInServer server;
    private InserimentoRichiesteActivity activity;
    private RecyclerView types;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        StandIn.registerMario((AppController) RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(InserimentoRichiesteActivity.class).setup().get();
        types = activity.findViewById(R.id.recyclerView);
        // The types list fills later, so the test waits for both the adapter and a laid-out row,
        // since pick() clicks child 0.
        StandIn.waitFor(() -> types.getAdapter() != null && types.getChildCount() > 0);
    }

    @Test
    public void stepOneListsAndNarrowsTheTypesAndPickingOneOpensItsForm() {
        // Three types are listed unfiltered; the text "perm" leaves one.
        assertEquals(3, types.getAdapter().getItemCount());
        ((FirstStepFragment) activity.getmFirstFragment()).mSearchText.setText("perm");
        assertEquals(1, types.getAdapter().getItemCount());

        pick("perm");
        assertTrue(activity.getmSecondFragment().isVisible());
        // The form takes the picked type's title and defaults: a single modality and 0900
        // prefilled in dalle.
        assertEquals("PERMESSO RETRIBUITO", MyRequestsTest.text(form(), R.id.title_text));
        List<Object> modalities = ((MaterialSpinner) form().findViewById(R.id.spinner)).getItems();
        assertEquals(Arrays.asList(activity.getString(R.string.infomap_modalita_2)), modalities);
        assertEquals("0900", MyRequestsTest.text(form(), R.id.dalle));
    }

    @Test
    public void aTypeRowRecycledFromATypeWithoutIconShowsItsIcon() {
        // A holder is bound first to a tp 4 type, then reused for a tp 1 type; its icon must be
        // visible again rather than left as the first bind set it.
        RichiestaDettaglio unlisted = new RichiestaDettaglio();
        unlisted.setTp(4);
        unlisted.setC("MAL");
        unlisted.setD("Malattia");
        RichiestaDettaglio ferie = new RichiestaDettaglio();
        ferie.setTp(1);
        ferie.setC("FER");
        ferie.setD("Ferie");
        RequestRecyclerAdapter adapter = new RequestRecyclerAdapter(activity, Arrays.asList(unlisted, ferie), activity.getmSecondFragment());
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(types, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.image_type).getVisibility());
    }

    @Test
    public void aFormThatBreaksARuleShowsItsAlertAndSavesNothing() {
        // The server's record count must not grow across all the refused forms below.
        int before = server.requests().size();
        pick("ferie");
        ((EditText) form().findViewById(R.id.durata_text)).setText("2500");
        assertAlert(R.string.infomap_inserimento_alert_durata_incongruente);

        ((EditText) form().findViewById(R.id.durata_text)).setText("0800");
        ((SwitchCompat) form().findViewById(R.id.checkBox)).setChecked(true);
        MyRequestsTest.pick(form().findViewById(R.id.data_inizio), 2027, 6, 20);
        MyRequestsTest.pick(form().findViewById(R.id.data_fine), 2027, 6, 10);
        assertAlert(R.string.infomap_inserimento_alert_date_incongruenti);

        // Back to step 1; the perm type requires a note, so leaving it empty gives the note alert.
        activity.onBackPressed();
        pick("perm");
        assertAlert(R.string.infomap_inserimento_alert_nota_obbligatoria);
        assertEquals(before, server.requests().size());
    }

    @Test
    public void aStartTimeOfThreeDigitsShowsTheFromToAlert() {
        pick("perm");
        ((EditText) form().findViewById(R.id.nota)).setText("Visita medica");
        ((EditText) form().findViewById(R.id.dalle)).setText("900");
        assertAlert(R.string.infomap_inserimento_alert_dalle_alle);
    }

    @Test
    public void aGoodFormConfirmedIsStoredAndShowsInMyRequests() throws Exception {
        int before = server.requests().size();
        pick("ferie");
        // stepEnd opens a confirm dialog, and only its positive button sends the request.
        activity.findViewById(R.id.stepEnd).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new record lands at index before, the old size, so it is the last one.
        StandIn.waitFor(() -> server.requests().size() == before + 1);

        JsonObject saved = server.requests().get(before);
        // The saved record holds cid TR-FER, the duration as 08:00 and stId 0, the pending state.
        assertEquals("TR-FER", saved.get("cid").getAsString());
        assertEquals("08:00", saved.get("d").getAsString());
        assertEquals(0, saved.get("stId").getAsInt());
        String done = activity.getString(R.string.infomap_richiesta_effettuata);
        // The success alert follows the server's answer, so the looper is advanced in half-second
        // steps until its text matches.
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return done.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        });

        // Both from and to are today as a yyyyMMdd integer, and the new request is taken as the
        // last row.
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        RecyclerView mine = MyRequestsTest.openList(new Intent(activity, MyRequestsActivity.class)
                .putExtra("from", today).putExtra("to", today));
        View row = mine.getChildAt(mine.getChildCount() - 1);
        assertEquals("FERIE", MyRequestsTest.text(row, R.id.title_text));
        assertEquals("In attesa", MyRequestsTest.text(row, R.id.status_text));
        assertEquals("08:00", MyRequestsTest.text(row, R.id.durata_text));
    }

    @Test
    public void theRequestIsSavedForTheStartDayTheFormShows() throws Exception {
        pick("ferie"); // several days, then one again: the end follows the chosen start
        ((SwitchCompat) form().findViewById(R.id.checkBox)).setChecked(true);
        // Month index 6 is saved as 07, so the picker month is zero-based; with the switch off
        // again, gal equals the chosen start.
        MyRequestsTest.pick(form().findViewById(R.id.data_inizio), 2030, 6, 20);
        ((SwitchCompat) form().findViewById(R.id.checkBox)).setChecked(false);
        JsonObject saved = confirmAndSave();
        assertEquals("2030-07-20T00:00:00", saved.get("gdal").getAsString());
        assertEquals("2030-07-20T00:00:00", saved.get("gal").getAsString());

        activity.onBackPressed();
        pick("perm"); // a day and a start time, then back and the type again: the form shows today
        MyRequestsTest.pick(form().findViewById(R.id.data_inizio), 2025, 6, 22);
        form().findViewById(R.id.dalle).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        // The time is only applied through the dialog's positive button, before back is pressed.
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        activity.onBackPressed();
        pick("perm");
        ((EditText) form().findViewById(R.id.nota)).setText("Visita medica");
        String today = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00").format(new Date());
        assertEquals(today, confirmAndSave().get("gdal").getAsString());
    }

    @Test
    public void aClockingRequestTheServerRefusesShowsItsError() throws Exception {
        int before = server.requests().size();
        pick("timbratura");
        MyRequestsTest.pick(form().findViewById(R.id.data_timbratura), 2026, 10, 3);
        ((EditText) form().findViewById(R.id.dalle_timbratura)).setText("0815");
        ((MaterialSpinner) form().findViewById(R.id.spinner_verso)).setSelectedIndex(1);
        MyDatabase db = new MyDatabase(activity); // the server no longer knows this device's profile
        db.open();
        // Overwriting profilo for this device's ID makes the insert fail; the server's error text
        // must reach a SweetAlertDialog, and no record is added.
        db.updateAutorizzazioneWithValueAndKey("profilo", "PRF-0000", String.valueOf(ConfigurationAPI.getInstance(activity).ID));
        db.close();
        activity.findViewById(R.id.stepEnd).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return "Utente non riconosciuto".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        });
        assertEquals(before, server.requests().size());
    }

    /** Ends the form, confirms it and waits for the stand-in to store the request. */
    private JsonObject confirmAndSave() throws Exception {
        // The new record is expected at index before, where it is read once the size grows by one.
        int before = server.requests().size();
        activity.findViewById(R.id.stepEnd).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.waitFor(() -> server.requests().size() == before + 1);
        return server.requests().get(before);
    }

    /** Searches for a type and taps the one row left. */
    private void pick(String search) {
        ((FirstStepFragment) activity.getmFirstFragment()).mSearchText.setText(search);
        // Idle applies the filter before child 0, the only row left, is clicked; the second idle
        // runs the move to step 2.
        shadowOf(Looper.getMainLooper()).idle();
        types.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View form() {
        return activity.getmSecondFragment().getView();
    }

    /** The end button refuses to move on and shows the rule's alert. */
    private void assertAlert(int message) {
        activity.findViewById(R.id.stepEnd).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(message), ((SweetAlertDialog) alert).getContentText());
        // Dismissing the alert leaves the form ready for the next rule.
        alert.dismiss();
    }
}
