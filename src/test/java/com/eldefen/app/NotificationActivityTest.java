/*
 * Seeds three notifications on two days into MyDatabase, then opens NotificationActivity. The test
 * checks that the table shows a header per day with the newer day first, and each day's rows
 * newest first. A long press deletes the row from the database at once, and the table is rebuilt
 * after a delay.
 */
package com.eldefen.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.eldefen.app.database.MyDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void storedNotificationsNewestFirstByDayAndALongPressDeletesOne() throws Exception {
        MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // written as the push receiver writes them: yyyyMMddHHmm
        db.insertNotificationToDb("Ferie approvate", "Richieste", "202503140915", "");
        db.insertNotificationToDb("Timbratura mancante", "Timbrature", "202503151730", "");
        db.insertNotificationToDb("Permesso rifiutato", "Richieste", "202503150810", "");

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        TableLayout table = activity.findViewById(R.id.tableLayout);
        // Five children: two day headers plus three notifications. Waiting is needed because the
        // table fills after setup returns.
        StandIn.waitFor(() -> table.getChildCount() == 5);

        // Expected headers use the same pattern in the default locale, so the comparison holds in
        // whatever language the test runs.
        SimpleDateFormat header = new SimpleDateFormat("EEEE, dd MMMM yyyy");
        assertEquals(header.format(new SimpleDateFormat("yyyyMMdd").parse("20250315")), text(table.getChildAt(0), R.id.section));
        assertEquals("Timbratura mancante", text(table.getChildAt(1), R.id.body));
        assertEquals("Timbrature", text(table.getChildAt(1), R.id.title));
        assertEquals("Permesso rifiutato", text(table.getChildAt(2), R.id.body));
        assertEquals(header.format(new SimpleDateFormat("yyyyMMdd").parse("20250314")), text(table.getChildAt(3), R.id.section));
        assertEquals("Ferie approvate", text(table.getChildAt(4), R.id.body));

        // Child 2 is the later day's second entry. Its row leaves the database at once, taking the
        // count from 3 to 2. After one second the table is rebuilt with 4 rows: the later day
        // keeps its header and one entry, so the older day's entry moves from index 4 to 3.
        table.getChildAt(2).performLongClick();
        assertEquals(2, db.getAllNotifiche().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, table.getChildCount());
        assertEquals("Ferie approvate", text(table.getChildAt(3), R.id.body));
    }
}
