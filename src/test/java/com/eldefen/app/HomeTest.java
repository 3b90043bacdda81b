/*
 * Exercises the home screen of a registered device under Robolectric in the Italian locale. It
 * covers the name, date, network and GPS indicators; the note from the dialog, QR or NFC; clocking
 * in and out through Map; the drawer; forced and voluntary logout; and push notifications. setUp
 * grants permissions, turns automatic time and zone on and enables the GPS provider. openHome then
 * registers the account, waits for the synced profile, sets geo_allowed and builds
 * HomeActivityAll. Timed loops and dialogs are driven by idling the main looper, and server
 * effects are checked through the clockings, logouts and push registrations that StandIn.server()
 * records.
 */
package com.eldefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eldefen.app.api.ConfigurationAPI;
import com.eldefen.app.api.service.ServiceMain;
import com.eldefen.app.classes.ProfiloComplete;
import com.eldefen.app.database.MyDatabase;
import com.eldefen.app.util.PLUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

/** The home screen of a registered device: status, note, drawer, logout and push notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public class HomeTest {

    /**
     * openHome registers only the two known accounts, so the offline test registers this address
     * itself before opening Home.
     */
    private static final String PAOLO = "paolo.verdi@rossicantieri.it";

    private AppController app;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        app = (AppController) RuntimeEnvironment.getApplication();
        // Location and camera permissions, automatic time and zone, and an enabled GPS provider
        // are set before any activity is built, so each test's Home starts from the same device
        // state.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The device registered for Mario or Giulia (others: by the caller), profile synced, GPS consent given, then Home. */
    private HomeActivityAll openHome(String email) throws Exception {
        // Any email other than the two known ones must already be registered by the caller.
        if (email.equals(StandIn.GIULIA)) StandIn.registerGiulia(app);
        else if (email.equals(StandIn.MARIO)) StandIn.registerMario(app);
        app.getAggiornamentoAnagrafica(true);
        // Refresh reloads the singleton on each poll, and the loop ends once mailAnagrafica equals
        // the email, which shows the sync has stored this account.
        StandIn.waitFor(() -> {
            ConfigurationAPI.getInstance(app).Refresh();
            return email.equals(ConfigurationAPI.getInstance(app).mailAnagrafica);
        });
        // Writing geo_allowed as 1 records the GPS consent before Home is built.
        setKey("geo_allowed", "1");
        return Robolectric.buildActivity(HomeActivityAll.class).setup().get();
    }

    /**
     * Writes a key in the authorization row for the current ConfigurationAPI ID, then calls
     * Refresh so the singleton's in-memory values pick up the change.
     */
    private void setKey(String key, String value) {
        MyDatabase db = new MyDatabase(app);
        db.open();
        db.updateAutorizzazioneWithValueAndKey(key, value, String.valueOf(ConfigurationAPI.getInstance(app).ID));
        db.close();
        ConfigurationAPI.getInstance(app).Refresh();
    }

    /** A GPS fix given to the platform LocationManager, then one status cycle of Home. */
    private void giveLocation(double lat, double lng, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(accuracy);
        // Both the wall-clock and elapsed-realtime stamps are set to now, so the fix carries a
        // current age.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Three seconds of main-looper time let Home's timed status update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Presses a button of an AlertDialog (its handler runs on the main looper). */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The button handler is posted to the main looper, so idling runs it before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsNameDateNetworkAndGpsAccuracy() throws Exception {
        HomeActivityAll home = openHome(StandIn.MARIO);
        assertEquals("Mario Rossi", text(home, R.id.nome_cognome));
        assertEquals(PLUtils.GetCurrentFormattedDate(), text(home, R.id.data));
        // reteon is the network indicator while a connection is active.
        assertEquals(R.drawable.reteon, shadowOf(((ImageView) home.findViewById(R.id.led_status)).getDrawable()).getCreatedFromResId());
        String accuracy = app.getString(R.string.infomap_gps_accuracy);
        // Until a fix arrives, the accuracy line shows the wait text.
        assertEquals(accuracy + " " + app.getString(R.string.infomap_gps_accuracy_wait), text(home, R.id.accuratezza));

        giveLocation(45.4642, 9.1900, 12.5f);
        // A 12.5 m fix is shown as 12 m, with no decimals; the latitude is kept in lastLatitude.
        assertEquals(accuracy + " 12 m", text(home, R.id.accuratezza));
        assertEquals(45.4642, home.lastLatitude, 1e-6);
    }

    /** Types the note in Home's note dialog and confirms it. */
    private static String writeNote(HomeActivityAll home, String note) {
        home.findViewById(R.id.button_note).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(note);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        return note;
    }

    @Test
    public void noteDialogKeepsTheWholeNoteAndShowsItsStart() throws Exception {
        HomeActivityAll home = openHome(StandIn.MARIO);
        String note = writeNote(home, "Consegna materiale al cantiere di via Roma");
        // The label shows the note's first 20 characters plus "...", while noteSaved keeps the
        // full text.
        assertEquals("Consegna materiale a...", text(home, R.id.note_text));
        assertEquals(note, home.noteSaved);
    }

    @Test
    public void qrAndNfcReadingsBecomeTheNote() throws Exception {
        HomeActivityAll home = openHome(StandIn.MARIO);
        home.findViewById(R.id.button_qr).performClick();
        // The start for a result is recorded, and receiveResult hands the reply to Home as if the
        // reader screen had returned it.
        Intent qr = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(EldefenDecoder.class.getName(), qr.getComponent().getClassName());
        // Both readers return their reading in the fromQReader extra, and it replaces the note.
        shadowOf(home).receiveResult(qr, Activity.RESULT_OK, new Intent().putExtra("fromQReader", "CANTIERE-12"));
        assertEquals("CANTIERE-12", text(home, R.id.note_text));

        home.findViewById(R.id.button_nfc).performClick();
        Intent nfc = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(NfcDecoder.class.getName(), nfc.getComponent().getClassName());
        shadowOf(home).receiveResult(nfc, Activity.RESULT_OK, new Intent().putExtra("fromQReader", "BADGE 04A1"));
        // A short reading is shown whole and becomes the saved note.
        assertEquals("BADGE 04A1", home.noteSaved);
    }

    @Test
    public void clockingInOnlineGoesThroughTheMapToTheServer() throws Exception {
        HomeActivityAll home = openHome(StandIn.MARIO);
        String note = writeNote(home, "Consegna materiale al cantiere di via Roma");
        giveLocation(45.4642, 9.1900, 12.5f);
        // The server's list is counted first, so the clocking this test sends is the one at index
        // before.
        int before = StandIn.server().clockings().size();

        home.findViewById(R.id.button_inizio).performClick();
        Intent toMap = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Map.class.getName(), toMap.getComponent().getClassName());
        // The start button sends tipo ON, and the end button sends OFF.
        assertEquals("ON", toMap.getStringExtra("tipo"));
        // Map is built from the intent Home started, and its accept button sends the clocking.
        Map map = Robolectric.buildActivity(Map.class, toMap).setup().get();
        map.findViewById(R.id.accept_location_button).performClick();
        StandIn.waitFor(() -> StandIn.server().clockings().size() == before + 1);
        JsonObject sent = StandIn.server().clockings().get(before);
        assertEquals("E", sent.get("Verso").getAsString());
        assertEquals("SGT-4F7A21", sent.get("Soggetto").getAsString());
        assertEquals(note, sent.get("Nota").getAsString()); // the whole note, not the shown "Consegna materiale a..."
        assertEquals(45.4642, sent.get("Latitudine").getAsDouble(), 1e-4);
        // offline false marks a clocking sent at once rather than from the queue.
        assertFalse(sent.get("offline").getAsBoolean());
    }

    private static String exitAt(Calendar time) {
        // Hours and minutes are zero-padded, so 9:05 gives "Uscita: 09:05".
        return String.format("Uscita: %02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    @Test
    public void clockingOutOfflineShowsTheNoticeIsQueuedThenSentByTheService() throws Exception {
        // Paolo Verdi of data.json: his profile allows offline clocking only
        StandIn.register(app, PAOLO, "OR03", "PRF-1005", "SGT-7E2B18", "553107");
        HomeActivityAll home = openHome(PAOLO);
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // The active network is kept so it can be restored later for the service upload.
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Three seconds let Home's status loop notice the lost network and switch the indicator to
        // reteoff.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(R.drawable.reteoff, shadowOf(((ImageView) home.findViewById(R.id.led_status)).getDrawable()).getCreatedFromResId());

        home.findViewById(R.id.button_fine).performClick();
        Intent toMap = shadowOf(home).getNextStartedActivityForResult().intent;
        // The end button carries tipo OFF.
        assertEquals("OFF", toMap.getStringExtra("tipo"));
        Map map = Robolectric.buildActivity(Map.class, toMap).setup().get();
        shadowOf(app).clearNextStartedActivities(); // Home's start of Map
        map.findViewById(R.id.accept_location_button).performClick();
        // Accepting while offline finishes Map and starts the Offline notice instead of sending.
        assertTrue(map.isFinishing());
        Intent toNotice = shadowOf(app).getNextStartedActivity();
        assertEquals(Offline.class.getName(), toNotice.getComponent().getClassName());
        String now = exitAt(Calendar.getInstance());
        Offline notice = Robolectric.buildActivity(Offline.class, toNotice).setup().get();
        String shown = ((TextView) notice.findViewById(R.id.timbraturaText)).getText().toString();
        // The expected minute is taken before and after building the notice, and either value
        // passes, so crossing a minute boundary does not fail the test.
        assertTrue(shown, shown.equals(now) || shown.equals(exitAt(Calendar.getInstance())));
        assertEquals(1f, notice.findViewById(R.id.textViewRed).getAlpha(), 0f); // no network
        notice.findViewById(R.id.chiudi).performClick();
        assertTrue(notice.isFinishing());
        // Map returns RESULT_CANCELED, and Home then shows the exclamation mark for the queued
        // clocking.
        shadowOf(home).receiveResult(toMap, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.alert_exclamation).getVisibility());

        int before = StandIn.server().clockings().size();
        shadowOf(network).setActiveNetworkInfo(connected);
        // ServiceMain starts with the network back; 25 seconds of looper time let its timed work
        // begin, and waitFor then awaits the actual upload.
        Robolectric.buildService(ServiceMain.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        StandIn.waitFor(() -> StandIn.server().clockings().size() == before + 1);
        JsonObject sent = StandIn.server().clockings().get(before);
        assertEquals("U", sent.get("Verso").getAsString());
        assertEquals("SGT-7E2B18", sent.get("Soggetto").getAsString());
        // offline true marks the clocking as sent from the queue.
        assertTrue(sent.get("offline").getAsBoolean());
        // Once the queue is sent, Home hides the exclamation mark again.
        StandIn.waitFor(() -> home.findViewById(R.id.alert_exclamation).getVisibility() == View.GONE);
    }

    @Test
    public void serviceStartedAgainSendsAQueuedClockingOnce() throws Exception {
        StandIn.registerMario(app);
        MyDatabase db = new MyDatabase(app);
        db.open();
        // One queued exit-free entry in upload state 0, inserted directly so that only the service
        // can send it.
        db.insertTimbraturaToDB("it-IT", "OR01", "SGT-4F7A21", "482913", 2026, 3, 2, 8, 30, 0, "E", "", "",
                9.19, 45.46, 12, 0, 1, 0, "Via Roma 1, Milano", "", null, "20260302083000");
        db.close();
        int before = StandIn.server().clockings().size();

        // Two start commands with ids 1 and 2 reach the same service instance.
        ServiceController<ServiceMain> service = Robolectric.buildService(ServiceMain.class).create().startCommand(0, 1);
        service.startCommand(0, 2); // Home opened again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        StandIn.waitFor(() -> StandIn.server().clockings().size() > before);
        // Fifty rounds of idle plus a 20 ms sleep give a duplicate upload time to arrive before
        // the count must be exactly one more.
        for (int i = 0; i < 50; i++) { // about a second for a second upload, if any
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(before + 1, StandIn.server().clockings().size());
        service.destroy();
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        HomeActivityAll home = openHome(StandIn.GIULIA);
        ListView drawer = home.findViewById(R.id.drawer);
        assertEquals(14, drawer.getCount()); // logo, 3 headers, 10 entries
        // Array indexes are drawer positions; null marks the logo at 0 and the headers at 1, 3 and
        // 10. Position 12 opens a link and 13 is logout, so the loop stops at 11.
        Class<?>[] screens = {null, null, ProfileActivity.class, null, StoricoPreActivity.class, NotificationActivity.class,
                PrePresentiAssentiActivity.class, InserimentoRichiesteActivity.class, MyRequestsPreActivity.class,
                ApprovazioneRichiesteActivity.class, null, InfoActivity.class};
        for (int position = 0; position < screens.length; position++) {
            if (screens[position] == null) continue;
            // performItemClick with a null view runs the list's item listener for that position.
            drawer.performItemClick(null, position, 0);
            assertEquals(screens[position].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        drawer.performItemClick(null, 12, 0);
        // Position 12 starts an ACTION_VIEW intent rather than a screen of the app.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void drawerEntryTheProfileDoesNotAllowSaysSo() throws Exception {
        HomeActivityAll home = openHome(StandIn.MARIO); // no present/absent, no approvals
        ListView drawer = home.findViewById(R.id.drawer);
        // Position 6 is the present/absent screen, which this profile does not allow: a SweetAlert
        // says so, and nothing is started.
        drawer.performItemClick(null, 6, 0);
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.infomap_non_abilitato), alert.getContentText());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void revokedRegistrationForcesTheLogout() throws Exception {
        // The server reports this registration as revoked.
        StandIn.register(app, "anna.ferrari@rossilogistica.it", "OR02", "PRF-1004", "SGT-6A1F34", "908342");
        HomeActivityAll home = Robolectric.buildActivity(HomeActivityAll.class).setup().get();
        // Six seconds of looper time let Home's registration check run; the wait ends when
        // sessionValid turns false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        StandIn.waitFor(() -> !app.sessionValid);
        AlertDialog revoked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.infomap_registrazione_error), shadowOf(revoked).getTitle().toString());
        // The revoked dialog's negative button logs out: Home finishes, PreActivity starts, and
        // the authorization table is emptied.
        press(revoked, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
        assertEquals(PreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        MyDatabase db = new MyDatabase(app);
        db.open();
        assertEquals(0, db.getAutorizzazione().getCount());
        db.close();
    }

    @Test
    public void aCancelledLogoutDoesNotHideTheForcedLogout() throws Exception {
        StandIn.register(app, "anna.ferrari@rossilogistica.it", "OR02", "PRF-1004", "SGT-6A1F34", "908342");
        app.getAggiornamentoAnagrafica(true);
        // waitFor holds until the synced profile allows logout, so the drawer's logout entry opens
        // its dialog.
        StandIn.waitFor(() -> new ProfiloComplete(app).PermettiLogout);
        HomeActivityAll home = Robolectric.buildActivity(HomeActivityAll.class).setup().get();
        ((ListView) home.findViewById(R.id.drawer)).performItemClick(null, 13, 0);
        // Position 13 is logout, and the negative button cancels it.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);

        // After the cancelled dialog, the registration check must still run and show its own
        // revoked dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        StandIn.waitFor(() -> !app.sessionValid);
        AlertDialog revoked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.infomap_registrazione_error), shadowOf(revoked).getTitle().toString());
    }

    @Test
    public void leavingHomeStopsItsStatusLoopAndRegistrationChecks() throws Exception {
        StandIn.register(app, "anna.ferrari@rossilogistica.it", "OR02", "PRF-1004", "SGT-6A1F34", "908342");
        ActivityController<HomeActivityAll> controller = Robolectric.buildActivity(HomeActivityAll.class).setup();
        ImageView led = controller.get().findViewById(R.id.led_status);
        // The activity goes through pause, stop and destroy, as on a back press.
        controller.pause().stop().destroy(); // back

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // 65 seconds pass with no network: a status loop still running would switch the indicator
        // to reteoff, and a registration check would clear sessionValid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        Thread.sleep(1000); // a registration check, had one started, answers meanwhile
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.reteon, shadowOf(led.getDrawable()).getCreatedFromResId());
        assertTrue(app.sessionValid);
    }

    @Test
    public void logoutWipesTheDeviceAndTheSavedAccountRegistersAgain() throws Exception {
        HomeActivityAll home = openHome(StandIn.MARIO);
        int logouts = StandIn.server().logouts().size();
        ListView drawer = home.findViewById(R.id.drawer);
        drawer.performItemClick(null, 13, 0);
        // Position 13 is logout, and the positive button confirms it.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        StandIn.waitFor(() -> StandIn.server().logouts().size() == logouts + 1);
        // The server records one logout carrying the subject code under s.
        assertEquals("SGT-4F7A21", StandIn.server().logouts().get(logouts).get("s").getAsString());
        MyDatabase db = new MyDatabase(app);
        db.open();
        // The sum is zero only if the authorization, profile and clocking tables are all empty.
        assertEquals(0, db.getAutorizzazione().getCount() + db.getAnagrafica().getCount() + db.getAllTimbrature().getCount());
        db.close();

        // Launching the recorded intent after logout lands on FirstRegistrationActivity, with the
        // saved-account button visible.
        Activity fra = RegistrationTest.launch(shadowOf(app).getNextStartedActivity());
        assertTrue(fra instanceof FirstRegistrationActivity);
        assertEquals(View.VISIBLE, fra.findViewById(R.id.button_login_profilo).getVisibility());
        ((SwitchCompat) fra.findViewById(R.id.checkBox2)).setChecked(true);
        ((SwitchCompat) fra.findViewById(R.id.checkBox)).setChecked(true);
        // With both switches on, the saved-account button opens a dialog whose list holds the
        // account used before logout.
        fra.findViewById(R.id.button_login_profilo).performClick();
        RecyclerView accounts = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.recyclerView);
        StandIn.waitFor(() -> accounts.getChildCount() == 1);
        assertEquals("Mario Rossi", ((TextView) accounts.getChildAt(0).findViewById(R.id.title_text)).getText().toString());
        accounts.getChildAt(0).performClick();
        assertEquals(app.getString(R.string.infomap_registrazione_success), RegistrationTest.sweetResult().getContentText());
        // Registering again from the saved account restores the same subject code, with confirmata
        // set to 2.
        assertEquals("SGT-4F7A21", ConfigurationAPI.getInstance(app).codice_autorizzazione);
        assertEquals(2, ConfigurationAPI.getInstance(app).confermata);
    }

    @Test
    public void pushNotificationIsStoredShownAndOpensNotifications() throws Exception {
        int registered = StandIn.server().pushRegistrations().size();
        openHome(StandIn.MARIO);
        StandIn.waitFor(() -> StandIn.server().pushRegistrations().size() == registered + 1);
        // Opening Home registers for push, and the channel it sends begins with gcm-.
        assertTrue(StandIn.server().pushRegistrations().get(registered).get("PushChannelUri").getAsString().startsWith("gcm-"));

        // A c2dm RECEIVE broadcast in the app's own category, carrying title, msg and prm extras,
        // is handled as an incoming push message.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("title", "Richiesta approvata").putExtra("msg", "Ferie dal 14/07 approvate").putExtra("prm", "R-101"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is shown, with msg as its text, and one row is stored in the
        // notifications table.
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ferie dal 14/07 approvate", shadowOf(shown).getContentText().toString());
        MyDatabase db = new MyDatabase(app);
        db.open();
        assertEquals(1, db.getAllNotifiche().getCount());
        db.close();

        // The tap intent goes to PreActivity, which opens Home; follow() then launches the next
        // started activity, NotificationActivity.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PreActivity.class.getName(), tap.getComponent().getClassName());
        Activity opened = RegistrationTest.launch(tap);
        assertTrue(opened instanceof HomeActivityAll);
        Activity notifications = RegistrationTest.follow();
        assertTrue(notifications instanceof NotificationActivity);
        TableLayout table = notifications.findViewById(R.id.tableLayout);
        StandIn.waitFor(() -> table.getChildCount() == 2); // the day, the notification
        assertEquals("Ferie dal 14/07 approvate", text(table.getChildAt(1), R.id.body));
    }
}
