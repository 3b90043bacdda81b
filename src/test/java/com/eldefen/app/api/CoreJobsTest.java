/*
 * Exercises the app's background jobs through its own classes against the StandIn server. These
 * cover clocking upload and requeue, token issue, profile sync, registration check, push
 * registration, saved accounts, logout, error logging and two date helpers. Where a test needs an
 * answer the server doesn't give, it starts a small local HttpServer and points an eldefen.*
 * system property at it. storeClocking writes clocking rows with a chosen upload_server state, and
 * uploadState reads a row's state back by cursor position. The tests therefore rely on
 * getAllTimbrature returning rows in the order they were stored.
 */
package com.eldefen.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.eldefen.app.AppController;
import com.eldefen.app.StandIn;
import com.eldefen.app.api.model.AccountModel;
import com.eldefen.app.classes.ProfiloComplete;
import com.eldefen.app.database.MyDatabase;
import com.eldefen.app.providers.ProfileProvider;
import com.eldefen.app.util.DateUtils;
import com.eldefen.app.util.PLUtils;
import com.eldefen.peopleauth.Token;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/** The core jobs against the stand-in server, through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    private AppController app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        app = (AppController) RuntimeEnvironment.getApplication();
    }

    private void storeClocking(int year, int month, int day, int uploadServer) {
        MyDatabase db = new MyDatabase(app);
        db.open();
        // Every row uses the same codes as registerMario and the same 08:30 entry time; only the
        // date and upload_server vary. The final timestamp changes only its year.
        db.insertTimbraturaToDB("it-IT", "OR01", "SGT-4F7A21", "482913", year, month, day, 8, 30, 0, "E", "",
                "nota", 0, 0, 0, uploadServer, 1, 0, "", "", null, year + "0101083000");
        db.close();
    }

    private int uploadState(int row) {
        MyDatabase db = new MyDatabase(app);
        db.open();
        Cursor c = db.getAllTimbrature();
        c.moveToPosition(row);
        // The database is closed after each read, so no test leaves a handle open between steps.
        int state = c.getInt(c.getColumnIndex("upload_server"));
        db.close();
        return state;
    }

    @Test
    public void processStartQueuesMissedClockingsAgainButNotTodays() {
        Calendar today = Calendar.getInstance();
        storeClocking(2026, 1, 5, 2);
        storeClocking(2026, 1, 6, -11);
        storeClocking(2026, 1, 7, -10);
        storeClocking(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), 2);

        // Calling onCreate again replays process start. Past-day rows with states 2 and -11 are
        // queued again as 0, the -10 row keeps -10, and today's row keeps 2.
        app.onCreate();

        assertEquals(0, uploadState(0));
        assertEquals(0, uploadState(1));
        assertEquals(-10, uploadState(2));
        assertEquals(2, uploadState(3));
    }

    @Test
    public void resendingMissedClockingsLeavesNoDatabaseOpen() {
        storeClocking(2026, 1, 5, 2);
        int open = openDatabases();
        // The past-day row in state 2 is queued again as 0, and the count of open databases must
        // be the same afterwards.
        app.forceMissedTimbratureToSend();
        assertEquals(0, uploadState(0));
        assertEquals(open, openDatabases());
    }

    /** The databases the platform counts as open (SQLiteDatabase's own list, as dumpsys reads it). */
    private static int openDatabases() {
        // getActiveDatabases is not public, so it is called by reflection; only the databases
        // still open are counted.
        List<SQLiteDatabase> active = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        int open = 0;
        for (SQLiteDatabase db : active) if (db.isOpen()) open++;
        return open;
    }

    @Test
    public void tokenIsIssuedForTheConfiguredUserOnly() throws Exception {
        String token = Token.getInstance().GetToken();
        assertNotNull(token);

        Path data = Files.createTempFile("data", ".json");
        // A copy of the data file with PASSWORD_PLACEHOLDER replaced by "altra" gives a second
        // server credentials that differ from the ones the app sends. Any exception from GetToken
        // counts as a refusal.
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)
                .replace("PASSWORD_PLACEHOLDER", "altra").getBytes(StandardCharsets.UTF_8));
        StandInServer other = StandInServer.start(0, data.toString());
        System.setProperty("eldefen.auth", other.url());
        try {
            Token.getInstance().GetToken();
            fail("a wrong password got a token");
        } catch (Exception expected) {
        } finally {
            // eldefen.auth is restored and the second server stopped even when the assertion
            // fails, so later requests go back to the test's server.
            System.setProperty("eldefen.auth", server.url());
            other.stop();
        }
    }

    @Test
    public void profileSyncStoresDataAndFlags() throws Exception {
        StandIn.registerMario(app);
        // The sync runs in the background, so the test polls until the first name is stored. It
        // then checks the surname, last-change id 17, and confermata 2.
        app.getAggiornamentoAnagrafica(true);
        StandIn.waitFor(() -> {
            ConfigurationAPI.getInstance(app).Refresh();
            return "Mario".equals(ConfigurationAPI.getInstance(app).nomeAnagrafica);
        });
        ConfigurationAPI conf = ConfigurationAPI.getInstance(app);
        assertEquals("Rossi", conf.cognomeAnagrafica);
        assertEquals("17", conf.idultimamodifica);
        assertEquals(2, conf.confermata); // OnLine and OffLine
    }

    @Test
    public void profileSyncWritesProfiloIntoTheAuthorisationRowAfterAReRegistration() throws Exception {
        StandIn.registerMario(app);
        MyDatabase db = new MyDatabase(app);
        db.open();
        db.cancelAllAutorizzazione(); // "reinvia": both tables are seeded again, the IDs part
        db.close();
        // Registering again with an empty profilo checks that the sync fills in PRF-1001 from the
        // server into the newly seeded authorisation row.
        StandIn.register(app, StandIn.MARIO, "OR01", "", "SGT-4F7A21", "482913");
        app.getAggiornamentoAnagrafica(true);
        StandIn.waitFor(() -> {
            ConfigurationAPI.getInstance(app).Refresh();
            return "17".equals(ConfigurationAPI.getInstance(app).idultimamodifica);
        });
        assertEquals("PRF-1001", ConfigurationAPI.getInstance(app).profilo);
    }

    @Test
    public void aStoredProfileSavedAgainKeepsItsPositionSettingAndLastChange() throws Exception {
        // Luca Esposito of data.json clocks without the position check (IngoreAutGeo)
        StandIn.register(app, "luca.esposito@officinerossi.it", "OR01", "PRF-1003", "SGT-2D8E90", "265478");
        // The first sync must store GeoIgnore 1 and last-change id 5. Saving the stored profile
        // again with synchronizeProfilo must keep both values.
        app.getAggiornamentoAnagrafica(true);
        StandIn.waitFor(() -> {
            ConfigurationAPI.getInstance(app).Refresh();
            return "5".equals(ConfigurationAPI.getInstance(app).idultimamodifica);
        });
        assertEquals(1, new ProfiloComplete(app).GeoIgnore);

        new ProfiloComplete(app).synchronizeProfilo(app);
        assertEquals(1, new ProfiloComplete(app).GeoIgnore);
        assertEquals("5", ConfigurationAPI.getInstance(app).idultimamodifica);
    }

    @Test
    public void clockingsAreUploadedQueuedRefusedAndReadBack() throws Exception {
        StandIn.registerMario(app);
        PLNetworkConnection connection = new PLNetworkConnection();
        String online = connection.UploadTimbrature(app, 2026, 3, 2, 8, 0, 0, "E", null, "SGT-4F7A21", "PRF-1001",
                "482913", "ingresso", "9.19", "45.46", "12", "OR01", 1, 0, "Via Roma 1, Milano", "0001", null, "20260302080000");
        // The answer string is also the assertion message, so a failure shows what the server
        // replied.
        assertTrue(online, online.startsWith("OK-"));

        storeClocking(2026, 3, 2, 0);
        storeClocking(2026, 3, 2, -3);
        // Rows in states 0 and -3 are both sent, and both are marked 1 after an OK batch.
        assertEquals("OK", connection.UploadAllTimbrature(app, null));
        assertEquals(1, uploadState(0));
        assertEquals(1, uploadState(1));

        // Once the server refuses clockings, the new row in state 0 ends in -1 instead of 1.
        server.setRefuseClockings("Timbratura rifiutata");
        storeClocking(2026, 3, 3, 0);
        connection.UploadAllTimbrature(app, null);
        assertEquals(-1, uploadState(2));

        JSONArray history = new JSONArray(connection.StoricoFromServer(app, "01/03/2026", "02/03/2026"));
        // The range covers 1 to 2 March: the direct upload and the two rows from that day, while
        // the refused 3 March row falls outside.
        assertEquals(3, history.length());
        assertEquals("E", history.getJSONObject(0).getString("Verso"));
        assertEquals("Trasferta", history.getJSONObject(0).getString("Causale"));
    }

    @Test
    public void aRowFailingAfterAnUploadedOneIsSetAsideAndTheBatchAnswersZ() throws Exception {
        StandIn.registerMario(app);
        storeClocking(2026, 3, 2, 0);
        storeClocking(2026, 3, 3, 0);
        // A valid token is fetched from the real server first, so the local auth server can hand
        // out a usable one on its first call.
        String token = Token.getInstance().GetToken();
        byte[] answer = ("{\"result\":{\"statusCode\":200,\"response\":{\"token\":\"" + token + "\"}}}").getBytes(StandardCharsets.UTF_8);
        AtomicInteger calls = new AtomicInteger();
        HttpServer auth = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // gives one token, then is out of service
        auth.createContext("/", ex -> {
            // Only the first call gets 200; every later call gets 503 with the same body. The
            // first row is therefore uploaded, and the second fails to get a token.
            ex.sendResponseHeaders(calls.getAndIncrement() == 0 ? 200 : 503, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        auth.start();
        System.setProperty("eldefen.auth", "http://127.0.0.1:" + auth.getAddress().getPort() + "/");
        try {
            assertEquals("Z", new PLNetworkConnection().UploadAllTimbrature(app, null));
        } finally {
            System.setProperty("eldefen.auth", server.url());
            auth.stop(0);
        }
        assertEquals(1, uploadState(0));
        assertEquals(2, uploadState(1)); // set aside: queued again at the next start
    }

    @Test
    public void offlineBatchPayloadIsJsonWithTheDevicesLanguage() throws Exception {
        ListaTimbToUpload batch = new ListaTimbToUpload();
        batch.Dati.append("{\"Verso\":\"E\"}]}");
        // ListaTimbToUpload starts Dati itself. The test appends one transaction and the closing
        // brackets, then parses with Gson's strict adapter. Lingua must equal the default locale
        // with an underscore turned into a hyphen, for example it_IT becomes it-IT.
        JsonObject payload = new Gson().getAdapter(JsonObject.class).fromJson(batch.Dati.toString()); // strict reader
        assertEquals(Locale.getDefault().toString().replace("_", "-"), payload.get("Lingua").getAsString());
        assertEquals(1, payload.getAsJsonArray("Transazioni").size());
    }

    @Test
    public void registrationCheckTellsRegisteredFromRevoked() throws Exception {
        StandIn.registerMario(app);
        // The registerMario registration is expected to check as 1, and the OR02 registration
        // below as 0.
        assertEquals(1, new PLNetworkConnection().VerificaRegistrazione(app));

        StandIn.register(app, "anna.ferrari@rossilogistica.it", "OR02", "PRF-1004", "SGT-6A1F34", "908342");
        assertEquals(0, new PLNetworkConnection().VerificaRegistrazione(app));
    }

    @Test
    public void pushRegistrationIsAccepted() throws Exception {
        StandIn.registerMario(app);
        int before = server.pushRegistrations().size();
        // An empty answer means the push registration was accepted. The server's newest record
        // must carry the channel sent.
        assertEquals("", new PLNetworkConnection().HubNotificaRegistrazione(app, "canale-gcm-1"));
        List<JsonObject> pushes = server.pushRegistrations();
        assertEquals(before + 1, pushes.size());
        assertEquals("canale-gcm-1", pushes.get(pushes.size() - 1).get("PushChannelUri").getAsString());
    }

    @Test
    public void savedAccountIsFoundThroughTheAppsOwnProvider() {
        app.saveAccount("Mario Rossi", "OR01", "", "482913", "PRF-1001", StandIn.MARIO);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The account comes back through the app's provider with both its full name and e-mail.
        List<AccountModel> accounts = app.getAccounts(activity);
        assertEquals(1, accounts.size());
        assertEquals("Mario Rossi", accounts.get(0).getFullName());
        assertEquals(StandIn.MARIO, accounts.get(0).getEmail());
    }

    @Test
    public void anAccountWithoutProfileIdPublishedByTwoAppsIsListedOnce() {
        app.saveAccount("Mario Rossi", "OR01", "", "482913", null, StandIn.MARIO);
        // A second ProfileProvider registered under another authority publishes the same account.
        // getAccounts must still list it only once when the profile id is null.
        Robolectric.buildContentProvider(ProfileProvider.class).create("it.eldefen.peoplemobile.provider"); // another app of the family
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        List<AccountModel> accounts = app.getAccounts(activity);
        assertEquals(1, accounts.size());
        assertEquals(StandIn.MARIO, accounts.get(0).getEmail());
    }

    @Test
    public void logoutReachesTheServer() throws Exception {
        StandIn.registerMario(app);
        int before = server.logouts().size();
        app.logout();
        // logout sends its request in the background, so the test waits for one more logout on the
        // server. That request's s field carries codice_autorizzazione.
        StandIn.waitFor(() -> server.logouts().size() == before + 1);
        assertEquals("SGT-4F7A21", server.logouts().get(before).get("s").getAsString());
    }

    @Test
    public void logoutAnsweredWithAnEmptyBodyIsTakenQuietly() throws Exception {
        StandIn.registerMario(app);
        AtomicInteger calls = new AtomicInteger();
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // 200, no body
        empty.createContext("/", ex -> {
            // A length of -1 sends headers with no body, so the app gets a 200 with nothing to
            // parse.
            ex.sendResponseHeaders(200, -1);
            ex.close();
            calls.incrementAndGet();
        });
        empty.start();
        System.setProperty("eldefen.api", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        try {
            app.logout();
            StandIn.waitFor(() -> calls.get() == 1);
            // Idling for 500 ms delivers the empty answer's handling on the main thread. The test
            // passes only if nothing throws there.
            long end = System.currentTimeMillis() + 500; // the answer reaches the main looper
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void olderRegistrationStepAnswersOkOrTheServersMessage() throws Exception {
        // Registering with all-empty values just seeds the rows. FirstRegistrazione must answer OK
        // for a known address, and a non-empty message other than OK for an unknown one.
        StandIn.register(app, "", "", "", "", "");
        PLNetworkConnection connection = new PLNetworkConnection();
        assertEquals("OK", connection.FirstRegistrazione(app, "OR01", StandIn.MARIO, ""));
        String unknown = connection.FirstRegistrazione(app, "OR01", "nessuno@example.org", "");
        assertTrue(unknown, !unknown.equals("OK") && !unknown.isEmpty());
    }

    @Test
    public void qrValidityWindowIsWidenedByFiveMinutes() {
        // 08:00 minus five minutes gives 07:55, and 22:57 plus five minutes gives 23:02, both
        // written as yyyyMMddHHmmss with zero seconds.
        assertEquals("20260302075500", PLUtils.getUtcTimeMinusFiveMin("2026-03-02T08:00"));
        assertEquals("20260302230200", PLUtils.getUtcTimePlusFiveMin("2026-03-02T22:57"));
    }

    @Test
    public void daysBetweenTwoTimesAreWholeDays() {
        Calendar from = Calendar.getInstance();
        from.set(2026, Calendar.MARCH, 2, 17, 30, 0);
        from.set(Calendar.MILLISECOND, 100);
        Calendar to = Calendar.getInstance();
        to.set(2026, Calendar.MARCH, 5, 8, 0, 0);
        to.set(Calendar.MILLISECOND, 900);
        // From 2 March 17:30 to 5 March 08:00 is two full 24-hour periods plus 14.5 hours, yet 3
        // is expected. This matches the difference in calendar dates; the milliseconds must not
        // change it.
        assertEquals(3, DateUtils.calculateDays(from.getTime(), to.getTime()));
    }

    @Test
    public void errorReportReachesTheServer() throws Exception {
        // The size is checked right after the call, so LogToServer must have delivered the report
        // before it returned. The Errore field carries the message text.
        int before = server.errorLogs().size();
        new LogToServer().LogToServer("OR01", "T-01", "GPS", "posizione non disponibile");
        List<JsonObject> logs = server.errorLogs();
        assertEquals(before + 1, logs.size());
        assertEquals("posizione non disponibile", logs.get(before).get("Errore").getAsString());
    }
}
