package com.eldefen.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.eldefen.app.api.ConfigurationAPI;
import com.eldefen.app.database.MyDatabase;
import com.eldefen.app.providers.CommonSharedPrefSource;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Test support: the stand-in server (stubs/server), started afresh for each test with the settings
 * pointing the app at it, a device registered as one person of its data file, and waiting for
 * answers that arrive on the main looper.
 */
public final class StandIn {

    public static final String MARIO = "mario.rossi@officinerossi.it";
    public static final String GIULIA = "giulia.bianchi@officinerossi.it";

    private static StandInServer server;
    private static Object application;

    /** The stand-in of this test: each test (a new Application) gets a fresh one. */
    public static synchronized StandInServer server() throws IOException {
        if (server == null || application != RuntimeEnvironment.getApplication()) {
            if (server != null) {
                server.stop();
            }
            server = StandInServer.start(0, "stubs/server/data.json");
            application = RuntimeEnvironment.getApplication();
            // The app's singletons outlive a test's Application: start each test without them.
            clearStatic(ConfigurationAPI.class);
            clearStatic(CommonSharedPrefSource.class);
        }
        // Each Robolectric sandbox has its own StandIn: point the settings at this one.
        System.setProperty("eldefen.api", server.url());
        System.setProperty("eldefen.auth", server.url());
        System.setProperty("eldefen.log", server.url() + "TabletError/");
        return server;
    }

    /**
     * Stores this device as registered for the person (as the registration screens leave it:
     * seeded rows, identity and confermata), then syncs the profile from the stand-in.
     */
    public static void register(Context context, String email, String impianto, String profilo,
                                String soggetto, String codiceEmail) throws Exception {
        server();
        MyDatabase db = new MyDatabase(context);
        db.open();
        db.populateFirstTimeAutorizzazione();
        db.populateFirstTimeAnagrafica();
        ConfigurationAPI.getInstance(context).Refresh();
        String id = String.valueOf(ConfigurationAPI.getInstance(context).ID);
        db.updateAutorizzazioneWithValueAndKey("email", email, id);
        db.updateAutorizzazioneWithValueAndKey("impianto", impianto, id);
        db.updateAutorizzazioneWithValueAndKey("profilo", profilo, id);
        db.updateAutorizzazioneWithValueAndKey("codice_autorizzazione", soggetto, id);
        db.updateAutorizzazioneWithValueAndKey("codice_email", codiceEmail, id);
        db.updateAutorizzazioneWithValueAndKey("lingua", ConfigurationAPI.getLinguaTablet(), id);
        db.updateAutorizzazioneWithValueAndKey("richiesta", "1", id);
        db.updateAutorizzazioneWithValueAndKey("confermata", "2", id);
        db.close();
        ConfigurationAPI.getInstance(context).Refresh();
    }

    /** Mario Rossi of data.json: online and offline clocking allowed. */
    public static void registerMario(Context context) throws Exception {
        register(context, MARIO, "OR01", "PRF-1001", "SGT-4F7A21", "482913");
    }

    /** Giulia Bianchi of data.json: approver, present/absent allowed. */
    public static void registerGiulia(Context context) throws Exception {
        register(context, GIULIA, "OR01", "PRF-1002", "SGT-9C3B55", "731560");
    }

    /** Idles the main looper until the condition holds (answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clearStatic(Class<?> type) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField("mInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
