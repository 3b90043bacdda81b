/*
 * Checks under Robolectric that ProfileActivity shows the profile stored for a registered person,
 * and that pull-to-refresh replaces it with the server's data. StandIn.registerMario stores the
 * registration first. The test then overwrites a few anagrafica and autorizzazione columns, so the
 * screen's first state can be told apart from the refreshed one. The refresh is fired through the
 * SwipeRefreshLayout's own listener. The test polls ConfigurationAPI until the server's surname is
 * stored, then idles the main looper so the screen's update has run before the view assertions.
 */
package com.eldefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.eldefen.app.api.ConfigurationAPI;
import com.eldefen.app.database.MyDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void showsTheStoredProfileAndPullToRefreshSyncsItFromTheServer() throws Exception {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        StandIn.registerMario(app);
        ConfigurationAPI conf = ConfigurationAPI.getInstance(app);
        // The anagrafica rows are keyed by conf.IDAnagrafica, while the autorizzazione row below
        // is keyed by conf.ID, so each update must use its own table's key.
        String id = String.valueOf(conf.IDAnagrafica);
        MyDatabase db = new MyDatabase(app);
        db.open();
        db.updateAnagraficaWithValueAndKey("nome", "Mario", id);
        db.updateAnagraficaWithValueAndKey("ragione_sociale", "Officine Rossi", id);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 bitmap compressed to PNG and Base64-encoded gives the avatar column a real image,
        // so the ImageView check can expect a decoded BitmapDrawable.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        db.updateAnagraficaWithValueAndKey("avatar", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT), id);
        // can_approve is forced to "1" locally so the approve box starts checked; after the
        // refresh the server's value for this person turns it off.
        db.updateAutorizzazioneWithValueAndKey("can_approve", "1", String.valueOf(conf.ID));

        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.nome_cognome);
        assertEquals("Officine Rossi", ((TextView) activity.findViewById(R.id.ragionesociale)).getText().toString());
        assertTrue(((ImageView) activity.findViewById(R.id.roundedImage)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Mario null", name.getText().toString()); // not synced yet
        CheckBox approve = activity.findViewById(R.id.approverequest), presence = activity.findViewById(R.id.presentiassenti);
        assertTrue(approve.isChecked());
        // The assertions pair a checked box with alpha 1 and an unchecked one with alpha 0.5, both
        // before and after the refresh.
        assertEquals(1f, approve.getAlpha(), 0);
        assertFalse(presence.isChecked());
        assertEquals(0.5f, presence.getAlpha(), 0);

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        // mListener is the private field where SwipeRefreshLayout keeps the OnRefreshListener the
        // activity registered. Reading it by reflection lets the test call the same callback a
        // pull would, without faking touch events. setRefreshing(true) first recreates the spinner
        // state a real pull leaves, so the check after the refresh proves the activity switched it
        // off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh(); // the pull gesture's callback
        // The refresh answer arrives off the main thread. Each poll calls conf.Refresh to reread
        // the stored values, and waitFor idles the looper between polls for up to 10 seconds.
        StandIn.waitFor(() -> {
            conf.Refresh();
            return "Rossi".equals(conf.cognomeAnagrafica);
        });
        // The extra two seconds run any posted or delayed main-thread work that follows the store,
        // so the views show the new data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(swipe.isRefreshing());
        assertEquals("Mario Rossi", name.getText().toString());
        assertEquals("mario.rossi.or", ((TextView) activity.findViewById(R.id.skype)).getText().toString());
        assertFalse(approve.isChecked()); // Mario may not approve
        assertEquals(0.5f, approve.getAlpha(), 0);
        assertTrue(((CheckBox) activity.findViewById(R.id.storicoshow)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.richiestatimbratura)).isChecked()); // OffLine
        assertTrue(((CheckBox) activity.findViewById(R.id.timbraturavirtuale)).isChecked()); // OnLine
    }
}
