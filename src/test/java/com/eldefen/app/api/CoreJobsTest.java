package com.eldefen.app.api;

import static org.junit.Assert.assertEquals;

import com.eldefen.app.AppController;
import com.eldefen.app.StandIn;
import com.eldefen.app.database.MyDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The core jobs against the stand-in server, through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    private AppController app;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        app = (AppController) RuntimeEnvironment.getApplication();
    }

    @Test
    public void profileSyncStoresDataAndFlags() throws Exception {
        StandIn.registerMario(app);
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
        StandIn.register(app, StandIn.MARIO, "OR01", "", "SGT-4F7A21", "482913");
        app.getAggiornamentoAnagrafica(true);
        StandIn.waitFor(() -> {
            ConfigurationAPI.getInstance(app).Refresh();
            return "17".equals(ConfigurationAPI.getInstance(app).idultimamodifica);
        });
        assertEquals("PRF-1001", ConfigurationAPI.getInstance(app).profilo);
    }
}
