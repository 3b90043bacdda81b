package com.eldefen.app.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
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
        StandIn.waitFor(() -> types.getAdapter() != null && types.getChildCount() > 0);
    }

    @Test
    public void stepOneListsAndNarrowsTheTypesAndPickingOneOpensItsForm() {
        assertEquals(3, types.getAdapter().getItemCount());
        ((FirstStepFragment) activity.getmFirstFragment()).mSearchText.setText("perm");
        assertEquals(1, types.getAdapter().getItemCount());

        pick("perm");
        assertTrue(activity.getmSecondFragment().isVisible());
        assertEquals("PERMESSO RETRIBUITO", MyRequestsTest.text(form(), R.id.title_text));
        List<Object> modalities = ((MaterialSpinner) form().findViewById(R.id.spinner)).getItems();
        assertEquals(Arrays.asList(activity.getString(R.string.infomap_modalita_2)), modalities);
        assertEquals("0900", MyRequestsTest.text(form(), R.id.dalle));
    }

    @Test
    public void aFormThatBreaksARuleShowsItsAlertAndSavesNothing() {
        int before = server.requests().size();
        pick("ferie");
        ((EditText) form().findViewById(R.id.durata_text)).setText("2500");
        assertAlert(R.string.infomap_inserimento_alert_durata_incongruente);

        ((EditText) form().findViewById(R.id.durata_text)).setText("0800");
        ((SwitchCompat) form().findViewById(R.id.checkBox)).setChecked(true);
        MyRequestsTest.pick(form().findViewById(R.id.data_inizio), 2027, 6, 20);
        MyRequestsTest.pick(form().findViewById(R.id.data_fine), 2027, 6, 10);
        assertAlert(R.string.infomap_inserimento_alert_date_incongruenti);

        activity.onBackPressed();
        pick("perm");
        assertAlert(R.string.infomap_inserimento_alert_nota_obbligatoria);
        assertEquals(before, server.requests().size());
    }

    @Test
    public void aGoodFormConfirmedIsStoredAndShowsInMyRequests() throws Exception {
        int before = server.requests().size();
        pick("ferie");
        activity.findViewById(R.id.stepEnd).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.waitFor(() -> server.requests().size() == before + 1);

        JsonObject saved = server.requests().get(before);
        assertEquals("TR-FER", saved.get("cid").getAsString());
        assertEquals("08:00", saved.get("d").getAsString());
        assertEquals(0, saved.get("stId").getAsInt());
        String done = activity.getString(R.string.infomap_richiesta_effettuata);
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return done.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        });

        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        RecyclerView mine = MyRequestsTest.openList(new Intent(activity, MyRequestsActivity.class)
                .putExtra("from", today).putExtra("to", today));
        View row = mine.getChildAt(mine.getChildCount() - 1);
        assertEquals("FERIE", MyRequestsTest.text(row, R.id.title_text));
        assertEquals("In attesa", MyRequestsTest.text(row, R.id.status_text));
        assertEquals("08:00", MyRequestsTest.text(row, R.id.durata_text));
    }

    /** Searches for a type and taps the one row left. */
    private void pick(String search) {
        ((FirstStepFragment) activity.getmFirstFragment()).mSearchText.setText(search);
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
        alert.dismiss();
    }
}
