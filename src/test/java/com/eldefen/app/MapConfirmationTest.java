/*
 * Tests the Map confirmation activity under Robolectric. Each test first registers a user through
 * StandIn, then starts Map with intent extras that carry the position, fix time, direction ("E" or
 * "U"), mode ("ON" or "OFF") and trip id. It then presses the accept button and checks three
 * things: the dialog, the clockings the StandIn server received, and the upload_server flag of
 * rows in the local table. Registration must come before start, because the activity reads the
 * profile and the position consent from ConfigurationAPI. The MilanGeocoder shadow makes address
 * lookup return one fixed address, so address text can be compared exactly.
 */
package com.eldefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eldefen.app.api.ConfigurationAPI;
import com.eldefen.app.api.PLNetworkConnection;
import com.eldefen.app.database.MyDatabase;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The map confirmation screen, started with the extras Home gives it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapConfirmationTest.MilanGeocoder.class)
public class MapConfirmationTest {

    /** The platform geocoder of a device in Milan. */
    @Implements(Geocoder.class)
    public static class MilanGeocoder {
        /**
         * Ignores the coordinates and maxResults and returns a single Address, so every position
         * resolves to the same text. The online test expects it formatted as "thoroughfare,
         * feature - postal code - locality (country)".
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.ITALY);
            a.setThoroughfare("Via Torino");
            a.setFeatureName("21");
            a.setPostalCode("20123");
            a.setLocality("Milano");
            a.setCountryName("Italia");
            return Collections.singletonList(a);
        }
    }

    /**
     * Passed as the "tmp" extra in epoch milliseconds. The tests check only day-level prefixes of
     * the shown and sent timestamps, so the hour part may shift with the default time zone without
     * failing them.
     */
    private static final double FIX_TIME = 1718872200000.0; // 2024-06-20 08:30 UTC

    private AppController app;

    @Before
    public void setUp() throws Exception {
        // Gets the StandIn server before each test. Later calls to StandIn.server() in the tests
        // read what it received and set how it answers.
        StandIn.server();
        app = (AppController) RuntimeEnvironment.getApplication();
    }

    /** Registered, profile synced, position consent given (as the registration screen stores it). */
    private void register(String email, String profilo, String soggetto, String codice) throws Exception {
        StandIn.register(app, email, "OR01", profilo, soggetto, codice);
        // The profile sync runs in the background, so the loop re-reads the ConfigurationAPI
        // singleton on every poll. It waits until the name field no longer holds the text "null".
        app.getAggiornamentoAnagrafica(true);
        StandIn.waitFor(() -> {
            ConfigurationAPI.getInstance(app).Refresh();
            return !"null".equals(ConfigurationAPI.getInstance(app).nomeAnagrafica); // the seed's text
        });
        MyDatabase db = new MyDatabase(app);
        db.open();
        // Stores the position consent as "1" under "geo_allowed" for the current profile ID. The
        // Refresh that follows loads it into ConfigurationAPI before any activity reads it.
        db.updateAutorizzazioneWithValueAndKey("geo_allowed", "1", String.valueOf(ConfigurationAPI.getInstance(app).ID));
        db.close();
        ConfigurationAPI.getInstance(app).Refresh();
    }

    /**
     * Extras are strings except "tmp". "acc" becomes the accuracy circle's radius and "tra"
     * becomes the IdTrasferta the server receives. setup() runs the activity through create, start
     * and resume, and idling the main looper then runs the tasks posted during startup.
     */
    private Map start(String tmb, String tipo) {
        Intent intent = new Intent(app, Map.class);
        intent.putExtra("lat", "45.4627");
        intent.putExtra("lng", "9.1856");
        intent.putExtra("tmp", FIX_TIME);
        intent.putExtra("tmb", tmb);
        intent.putExtra("note", "");
        intent.putExtra("acc", "12.5");
        intent.putExtra("tipo", tipo);
        intent.putExtra("tra", "TRF-77");
        Map map = Robolectric.buildActivity(Map.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    /**
     * Assumes the view with this id exists and is a TextView; otherwise the cast or the
     * dereference fails.
     */
    private static String text(Map map, int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    /** upload_server of each stored clocking. */
    private List<Integer> stored() {
        // Gives the values in cursor order and returns an empty list when nothing is stored. The
        // tests read 1 as uploaded and 0 as stored unsent.
        MyDatabase db = new MyDatabase(app);
        db.open();
        Cursor c = db.getAllTimbrature();
        List<Integer> states = new ArrayList<>();
        while (c.moveToNext()) states.add(c.getInt(c.getColumnIndex("upload_server")));
        c.close();
        db.close();
        return states;
    }

    /** Confirms and waits for the upload's outcome, which the dialog shows a second later. */
    private SweetAlertDialog confirmAndWait(Map map) throws Exception {
        // The dialog first shows the progress type. Each poll advances the main looper by 200 ms
        // until its type changes, which lets the delayed result be posted. The same alertTimb
        // instance, now with its final type, is returned.
        map.findViewById(R.id.accept_location_button).performClick();
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return map.alertTimb.getAlertType() != SweetAlertDialog.PROGRESS_TYPE;
        });
        return map.alertTimb;
    }

    @Test
    public void onlineShowsThePositionAndUploadsTheClockingAsSent() throws Exception {
        register(StandIn.MARIO, "PRF-1001", "SGT-4F7A21", "482913");
        Map map = start("E", "ON");
        // Geocoding finishes after start, so the address is polled for until it is no longer
        // empty.
        StandIn.waitFor(() -> !text(map, R.id.indirizzoText).isEmpty());

        assertEquals("Via Torino, 21 - 20123 - Milano (Italia)", text(map, R.id.indirizzoText));
        assertTrue(text(map, R.id.timbraturaText).matches("Entrata \\d\\d:\\d\\d"));
        assertTrue(text(map, R.id.timestamp).startsWith("Posizione del 20/06/2024-"));
        // The circle comes from the extras: radius 12.5 from "acc" and latitude 45.4627 from
        // "lat". The camera uses zoom 15, with exactly one marker.
        CircleOptions circle = map.map.getCircles().get(0);
        assertEquals(12.5, circle.getRadius(), 0.001);
        assertEquals(45.4627, circle.getCenter().latitude, 0.0001);
        assertEquals(15f, map.map.getCamera().getZoom(), 0);
        assertEquals(1, map.map.getMarkers().size());

        SweetAlertDialog done = confirmAndWait(map);
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, done.getAlertType());
        assertEquals(app.getString(R.string.infomap_timbratura_effettuata), done.getContentText());
        // The JSON sent mirrors the extras: "tmb" becomes Verso and "tra" becomes IdTrasferta. The
        // geocoded address is sent unchanged, and the stored row ends with upload_server 1.
        JsonObject sent = StandIn.server().clockings().get(0);
        assertEquals("E", sent.get("Verso").getAsString());
        assertEquals("TRF-77", sent.get("IdTrasferta").getAsString());
        assertTrue(sent.get("DtGeoLocIso").getAsString().startsWith("20240620"));
        assertEquals("Via Torino, 21 - 20123 - Milano (Italia)", sent.get("GeoAddress").getAsString());
        assertEquals(Collections.singletonList(1), stored());
    }

    @Test
    public void aRefusedClockingShowsTheServersMessageAndIsNotStored() throws Exception {
        register(StandIn.MARIO, "PRF-1001", "SGT-4F7A21", "482913");
        // The server answers clockings with a refusal that carries this text. The dialog shows the
        // server's own message as a warning, and no row remains in the local table.
        StandIn.server().setRefuseClockings("Timbratura fuori dal turno");
        Map map = start("U", "ON");

        SweetAlertDialog refused = confirmAndWait(map);
        assertEquals(SweetAlertDialog.WARNING_TYPE, refused.getAlertType());
        assertEquals("Timbratura fuori dal turno", refused.getContentText());
        assertEquals(Collections.emptyList(), stored());
    }

    @Test
    public void aRequiredReasonLeftEmptyStopsTheConfirmation() throws Exception {
        // Luca Esposito of data.json must choose a reason (ObbligSelezioneCausale)
        register("luca.esposito@officinerossi.it", "PRF-1003", "SGT-2D8E90", "265478");
        Map map = start("E", "ON");

        // The warning appears right after the click plus one looper idle, with no wait for a
        // server answer. The server's empty clocking list shows nothing was sent.
        map.findViewById(R.id.accept_location_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SweetAlertDialog warning = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.infomap_causale_non_presente), warning.getContentText());
        assertTrue(StandIn.server().clockings().isEmpty());
    }

    @Test
    public void offlineStoresTheClockingUnsentAndShowsTheEntryNotice() throws Exception {
        register(StandIn.MARIO, "PRF-1001", "SGT-4F7A21", "482913");
        Map map = start("E", "OFF");
        // In OFF mode the notice text is visible from the start.
        assertEquals(View.VISIBLE, map.findViewById(R.id.richiestatext).getVisibility());

        map.findViewById(R.id.accept_location_button).performClick();
        // No looper idling is needed here: the row is written with upload_server 0 during the
        // click itself. The activity then finishes and starts Offline.
        assertEquals(Collections.singletonList(0), stored());
        assertTrue(map.isFinishing());
        assertTrue(StandIn.server().clockings().isEmpty());
        // Builds Offline from the intent Map started, so the notice reads the same extras. Its
        // text must begin with the entry label followed by ": ".
        Offline notice = Robolectric.buildActivity(Offline.class, shadowOf(map).getNextStartedActivity()).setup().get();
        String shown = ((TextView) notice.findViewById(R.id.timbraturaText)).getText().toString();
        assertTrue(shown, shown.startsWith(app.getString(R.string.infomap_entrata) + ": "));
    }

    @Test
    public void anOfflineClockingKeepsItsTripWhenSentLater() throws Exception {
        register(StandIn.MARIO, "PRF-1001", "SGT-4F7A21", "482913");
        Map map = start("E", "OFF");
        map.findViewById(R.id.accept_location_button).performClick();

        // A later bulk upload of the stored rows returns "OK", and the trip id given at
        // confirmation survives storage.
        assertEquals("OK", new PLNetworkConnection().UploadAllTimbrature(app, null));
        assertEquals("TRF-77", StandIn.server().clockings().get(0).get("IdTrasferta").getAsString());
    }

    @Test
    public void offlineWithoutAPositionStoresTheClockingWithoutCoordinates() throws Exception {
        register(StandIn.MARIO, "PRF-1001", "SGT-4F7A21", "482913");
        // Without "lat" and "lng" and with accuracy 0.0, the map view is invisible and carries no
        // marker. The clocking is still stored unsent and the screen closes.
        Intent intent = new Intent(app, Map.class).putExtra("tmp", FIX_TIME).putExtra("tmb", "U")
                .putExtra("note", "").putExtra("acc", "0.0").putExtra("tipo", "OFF");
        Map map = Robolectric.buildActivity(Map.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, map.findViewById(R.id.map).getVisibility());
        assertTrue(map.map.getMarkers().isEmpty());

        map.findViewById(R.id.accept_location_button).performClick();
        assertEquals(Collections.singletonList(0), stored());
        assertTrue(map.isFinishing());
    }

    @Test
    public void aHalfHourZoneWestOfGreenwichIsStoredWithItsMinutes() throws Exception {
        register(StandIn.MARIO, "PRF-1001", "SGT-4F7A21", "482913");
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Marquesas")); // UTC-9:30, no summer time
        // The click both stores the row and reads the default zone, so the zone is restored in
        // finally right after it. This keeps other tests from running in this zone.
        try {
            start("E", "OFF").findViewById(R.id.accept_location_button).performClick();
        } finally {
            TimeZone.setDefault(zone);
        }
        MyDatabase db = new MyDatabase(app);
        db.open();
        Cursor c = db.getAllTimbrature();
        assertTrue(c.moveToFirst());
        // UTC-9:30 is −570 minutes, stored as −9 hours and −30 minutes. The minutes keep the same
        // sign as the hours rather than being +30.
        assertEquals(-9, c.getInt(c.getColumnIndex("time_zone")));
        assertEquals(-30, c.getInt(c.getColumnIndex("time_zone_min")));
        c.close();
        db.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMapIsDrawnWithRoundedCornersAlsoAfterAResize() throws Exception {
        register(StandIn.MARIO, "PRF-1001", "SGT-4F7A21", "482913");
        View frame = (View) start("E", "ON").findViewById(R.id.accept_location_button).getParent();
        int w = frame.getWidth(), h = frame.getHeight();
        Bitmap shown = draw(frame, w, h);
        // After the frame is redrawn 80 pixels larger each way, pixel (w−1, h−1) was the old
        // bottom-right corner and must now be opaque. The new corner (w+79, h+79) must be cut.
        // Together they show that the rounding follows the current size.
        assertEquals(255, Color.alpha(shown.getPixel(w / 2, h / 2))); // the map
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));             // a cut corner

        frame.measure(View.MeasureSpec.makeMeasureSpec(w + 80, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h + 80, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, w + 80, h + 80); // a new size, as after a rotation
        Bitmap resized = draw(frame, w + 80, h + 80);
        assertEquals(255, Color.alpha(resized.getPixel(w - 1, h - 1)));
        assertEquals(0, Color.alpha(resized.getPixel(w + 79, h + 79)));
    }

    private static Bitmap draw(View view, int width, int height) {
        // ARGB_8888 keeps an alpha channel, and a new bitmap starts fully transparent. Pixels the
        // view does not paint therefore read alpha 0.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
