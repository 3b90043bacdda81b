/*
 * Drives the approvals screen end to end under Robolectric. ServiceMain is started so it can
 * upload decisions, and it is unregistered from EventBus after each test. The activity's first
 * step lists the people with pending requests, and its second step lists the requests of the
 * person chosen. Approving or rejecting a request stores a row through MyDatabase, which
 * ServiceMain then sends to the server from StandIn.server(). Helpers find people and request rows
 * by their shown text, read the stored approvazione rows back, and wait until both the upload flag
 * and the server's records change.
 */
package com.eldefen.app.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eldefen.app.AppController;
import com.eldefen.app.ApprovazioneRichiesteActivity;
import com.eldefen.app.R;
import com.eldefen.app.StandIn;
import com.eldefen.app.api.service.ServiceMain;
import com.eldefen.app.classes.MessageEvent;
import com.eldefen.app.classes.MessageEventType;
import com.eldefen.app.database.MyDatabase;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandInServer;

/** Approvals: the people and their pending requests, decisions stored here and uploaded by ServiceMain. */
@RunWith(RobolectricTestRunner.class)
public class ApprovazioneRichiesteTest {

    /**
     * Maps each request's s value to the name the people list shows; requests whose s is not a key
     * are left out of the expected counts.
     */
    private static final Map<String, String> NAMES = new LinkedHashMap<>();

    static {
        NAMES.put("SGT-4F7A21", "Mario Rossi");
        NAMES.put("SGT-2D8E90", "Luca Esposito");
        NAMES.put("SGT-6A1F34", "Anna Ferrari");
    }

    private StandInServer server;
    private AppController app;
    private ServiceMain service;
    private ApprovazioneRichiesteActivity activity;
    private RecyclerView people;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        app = (AppController) RuntimeEnvironment.getApplication();
        StandIn.registerGiulia(app);
        // The service is started before the activity and is unregistered in tearDown, so it is
        // listening while a test stores or forces decisions.
        service = Robolectric.buildService(ServiceMain.class).create().startCommand(0, 1).get();
        activity = Robolectric.buildActivity(ApprovazioneRichiesteActivity.class).setup().get();
        people = activity.getmFirstFragment().getView().findViewById(R.id.recyclerView);
        // The people adapter is not set at once, so the test polls until it exists before any test
        // reads rows.
        StandIn.waitFor(() -> people.getAdapter() != null);
    }

    @After
    public void tearDown() {
        // Without this the default EventBus would keep this test's service, and a later test's
        // posts would reach it as well.
        EventBus.getDefault().unregister(service);
    }

    @Test
    public void listShowsThePeopleWithPendingRequestsAndTheirCountThenAPersonsRequests() throws Exception {
        // Expected counts come from the server's records: only stId 0 (decided requests take 1, 2
        // or 3 in assertUploaded) with a known s is counted, grouped by name in the order first
        // met, so two pending records with the same s give that name 2.
        Map<String, Integer> pending = new LinkedHashMap<>();
        for (JsonObject r : server.requests()) {
            if (r.get("stId").getAsInt() == 0 && NAMES.containsKey(r.get("s").getAsString())) {
                pending.merge(NAMES.get(r.get("s").getAsString()), 1, Integer::sum);
            }
        }
        // One row per person; rows are read by child index, which matches only if the list keeps
        // the order of the server's records.
        assertEquals(pending.size(), people.getAdapter().getItemCount());
        int i = 0;
        for (Map.Entry<String, Integer> person : pending.entrySet()) {
            View row = people.getChildAt(i++);
            assertEquals(person.getKey(), MyRequestsTest.text(row, R.id.title_text));
            // Only a count of exactly 1 takes the singular form: 1 gives "1 richiesta da
            // approvare", 2 gives "2 richieste da approvare".
            assertEquals(person.getValue() + (person.getValue() == 1 ? " richiesta da approvare" : " richieste da approvare"),
                    MyRequestsTest.text(row, R.id.description_text));
        }

        // Opening the first person must show exactly that person's pending count in the second
        // step.
        RecyclerView requests = open(pending.keySet().iterator().next());
        assertEquals((int) pending.values().iterator().next(), requests.getAdapter().getItemCount());
    }

    @Test
    public void backToThePeopleThenTheNextButtonShowsTheChosenPersonsRequestsAgain() throws Exception {
        // The count is kept so the second step, reached again through the next button rather than
        // a tap on a row, can be compared with it.
        int shown = open("Mario Rossi").getAdapter().getItemCount();
        activity.onBackPressed();
        assertTrue(activity.getmFirstFragment().isVisible());

        activity.mNextText.performClick(); // the public alias of the stepper's next button
        // Idling the main looper runs the fragment change before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getmSecondFragment().isVisible());
        RecyclerView requests = activity.getmSecondFragment().getView().findViewById(R.id.recyclerView);
        assertEquals(shown, requests.getAdapter().getItemCount());
    }

    @Test
    public void rowsShownAgainLeaveNoApprovalsCursorOpen() {
        // ShadowCloseGuard records resources left unclosed; resetting first keeps only those
        // opened by the rebind below.
        ShadowCloseGuard.reset();
        RecyclerView.ViewHolder row = people.findViewHolderForAdapterPosition(0);
        // Rebinding holder 0 to position 1 runs the adapter's bind a second time; a cursor it
        // leaked would carry DaApprovareRecyclerAdapter in the recorded stack.
        people.getAdapter().onBindViewHolder(row, 1); // as when the list scrolls
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement at : open.getStackTrace()) {
                assertFalse(at.getClassName().contains("DaApprovareRecyclerAdapter"));
            }
        }
    }

    @Test
    public void approvalIsStoredLeavesTheListAndIsUploadedToApprova() throws Exception {
        RecyclerView requests = open("Mario Rossi");
        int shown = requests.getAdapter().getItemCount();
        row(requests, "R-101").findViewById(R.id.swipeLayout).performClick(); // a tap opens the row
        row(requests, "R-101").findViewById(R.id.approva_left_button).performClick();

        // The approved request leaves the list at once, before any upload, and the stored row
        // reads action A with cancellation flag 0.
        assertEquals(shown - 1, requests.getAdapter().getItemCount());
        assertEquals("R-101 A 0", stored());
        // OperazioneApprova must move the server record to state 1.
        assertUploaded("R-101", "OperazioneApprova", 1);
    }

    @Test
    public void aNoteTypedOnOneRequestIsNotStoredForTheNextRequestItsRowShows() throws Exception {
        RecyclerView requests = open("Mario Rossi");
        // The note is typed into the holder at position 0, then the holder is rebound to position
        // 1, so the approve click acts on the second request and its stored nota_rda must be
        // empty, not the leftover text.
        RecyclerView.ViewHolder row = requests.findViewHolderForAdapterPosition(0);
        ((EditText) row.itemView.findViewById(R.id.notaEditText)).setText("Vacanze estive");
        requests.getAdapter().onBindViewHolder(row, 1); // the row shows the next request
        row.itemView.findViewById(R.id.approva_left_button).performClick();

        MyDatabase db = new MyDatabase(app);
        db.open();
        // Only the first approvazione row is read, since this test stores one decision.
        Cursor c = db.getApprovazioni();
        c.moveToFirst();
        assertEquals("", c.getString(c.getColumnIndex("nota_rda")));
        c.close();
        db.close();
    }

    @Test
    public void aSyncForcedWhileTheDecisionIsOnItsWayDoesNotSendItAgain() throws Exception {
        RecyclerView requests = open("Mario Rossi");
        row(requests, "R-101").findViewById(R.id.swipeLayout).performClick();
        row(requests, "R-101").findViewById(R.id.approva_left_button).performClick();
        // The forced sync is posted right after the approval, while the first upload may still be
        // under way.
        EventBus.getDefault().post(new MessageEvent(MessageEventType.FORCE_SYNC_APPROVAZIONI)); // Home's warning icon

        assertUploaded("R-101", "OperazioneApprova", 1);
        // Settling lets any answer from a second send arrive; upload_server must still read 1
        // afterwards.
        settle();
        assertEquals(1, uploadState());
    }

    @Test
    public void aDecisionTheServerRefusesWaitsForTheNextPassThenIsSent() throws Exception {
        RecyclerView requests = open("Mario Rossi");
        // The base URL is changed only after open(), so the screens have already loaded and just
        // the upload hits the missing path and fails.
        System.setProperty("eldefen.api", server.url() + "missing/");
        row(requests, "R-101").findViewById(R.id.swipeLayout).performClick();
        row(requests, "R-101").findViewById(R.id.approva_left_button).performClick();
        // A failed upload shows as upload_server turning negative.
        StandIn.waitFor(() -> uploadState() < 0);
        settle();
        assertEquals(-1, uploadState()); // tried once, kept

        // Restoring the base URL and forcing a sync makes ServiceMain send the kept decision.
        System.setProperty("eldefen.api", server.url());
        EventBus.getDefault().post(new MessageEvent(MessageEventType.FORCE_SYNC_APPROVAZIONI));
        assertUploaded("R-101", "OperazioneApprova", 1);
    }

    @Test
    public void rejectionNeedsTheNoteTheRequestDemandsThenIsUploadedToRifiuta() throws Exception {
        RecyclerView requests = open("Luca Esposito");
        // Rejecting R-102 without a note shows the note-required alert and stores nothing.
        row(requests, "R-102").findViewById(R.id.rifiuta_left_button).performClick();
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.infomap_inserimento_alert_nota_obbligatoria), alert.getContentText());
        assertEquals("", stored());

        // Confirming the alert reveals the note layout on the same row, where the note is then
        // typed.
        alert.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        View row = row(requests, "R-102");
        assertEquals(View.VISIBLE, row.findViewById(R.id.notaApprovazioneLayout).getVisibility());
        ((EditText) row.findViewById(R.id.notaEditText)).setText("Manca il certificato");
        row.findViewById(R.id.rifiuta_left_button).performClick();

        assertEquals("R-102 R 0", stored());
        // A rejection goes to OperazioneRifiuta, the server record takes state 3, and the typed
        // note travels in the body's n field.
        assertUploaded("R-102", "OperazioneRifiuta", 3);
        assertEquals("Manca il certificato", lastDecision().getAsJsonObject("body").get("n").getAsString());
    }

    @Test
    public void approvedCancellationGoesToTheCancellationEndpoint() throws Exception {
        RecyclerView requests = open("Mario Rossi");
        // The right-hand approve button marks a cancellation: stored flag 1, endpoint
        // OperazioneApprovaAnnullamento, server state 2.
        row(requests, "R-103").findViewById(R.id.approva_right_button).performClick();

        assertEquals("R-103 A 1", stored());
        assertUploaded("R-103", "OperazioneApprovaAnnullamento", 2);
    }

    /** Taps a person: the second step shows the person's requests. */
    private RecyclerView open(String name) {
        // Only laid-out children are searched, so a person beyond the rendered rows is reported as
        // missing.
        for (int i = 0; i < people.getChildCount(); i++) {
            if (name.equals(MyRequestsTest.text(people.getChildAt(i), R.id.title_text))) {
                people.getChildAt(i).performClick();
                // Idle runs the click's fragment change before the visibility check.
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(activity.getmSecondFragment().isVisible());
                return activity.getmSecondFragment().getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError(name + " is not in the list");
    }

    /** The row of a request, told by its dates as the stand-in data gives them. */
    private static View row(RecyclerView list, String rid) {
        // Each known id maps to the date range its row shows; any other id falls back to the last
        // range.
        String dates = rid.equals("R-101") ? "14/07/2025 - 18/07/2025" : rid.equals("R-102") ? "20/06/2025 - 20/06/2025" : "02/05/2025 - 02/05/2025";
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to each position and idling lays its holder out, so
            // findViewHolderForAdapterPosition does not return null for rows that were off screen.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (dates.equals(MyRequestsTest.text(row, R.id.date_text))) {
                return row;
            }
        }
        throw new AssertionError(rid + " is not in the list");
    }

    /** The approvazione rows on this device: "id action cancellation", one per line. */
    private String stored() {
        MyDatabase db = new MyDatabase(app);
        db.open();
        StringBuilder rows = new StringBuilder();
        Cursor c = db.getApprovazioni();
        while (c.moveToNext()) {
            // Rows are joined by newlines with none before the first, so an empty table gives "",
            // which tests use to prove nothing was stored.
            rows.append(rows.length() > 0 ? "\n" : "").append(c.getString(c.getColumnIndex("id_rda"))).append(' ')
                    .append(c.getString(c.getColumnIndex("azione_rda"))).append(' ').append(c.getInt(c.getColumnIndex("ia_rda")));
        }
        c.close();
        db.close();
        return rows.toString();
    }

    /**
     * Reads upload_server of the first approvazione row; the tests treat 1 as uploaded and a
     * negative value as a failed try.
     */
    private int uploadState() {
        MyDatabase db = new MyDatabase(app);
        db.open();
        Cursor c = db.getApprovazioni();
        c.moveToFirst();
        int state = c.getInt(c.getColumnIndex("upload_server"));
        c.close();
        db.close();
        return state;
    }

    /** Lets the answers that are still on their way arrive (about a second). */
    private static void settle() throws InterruptedException {
        // Each round runs posted main-thread work, and the sleep gives background calls time to
        // post their results.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private JsonObject lastDecision() {
        // Takes the newest decision the server received; with none, get(-1) throws.
        return server.decisions().get(server.decisions().size() - 1);
    }

    /** ServiceMain sends the decision to its endpoint; the stand-in's request takes the new state. */
    private void assertUploaded(String rid, String operation, int state) throws Exception {
        // The device row is waited on first, then the endpoint path, the body's rid and the new
        // stId of every server record with that rid are checked.
        StandIn.waitFor(() -> uploadState() == 1);
        assertEquals("v2/InserimentoRichieste/" + operation, lastDecision().get("path").getAsString());
        assertEquals(rid, lastDecision().getAsJsonObject("body").get("rid").getAsString());
        for (JsonObject r : server.requests()) {
            if (r.get("rid").getAsString().equals(rid)) {
                assertEquals(state, r.get("stId").getAsInt());
            }
        }
    }
}
