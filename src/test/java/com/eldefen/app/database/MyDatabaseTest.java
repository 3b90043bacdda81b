/*
 * Checks under Robolectric that one activity-log row written through MyDatabase reads back with
 * its type, its description, an upload flag of "0" and a positive id.
 */
package com.eldefen.app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.eldefen.app.AppController;
import com.eldefen.app.dto.LogActivityDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyDatabaseTest {

    @Test
    public void activityLogRowComesBackThroughMicroOrm() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
        db.open();
        db.insertLogActivityToDb("GPS non disponibile", "", "", "GPS");

        List<LogActivityDTO> rows = db.getLogActivity();
        // The count of 1 holds only if the log table has no rows before this insert.
        assertEquals(1, rows.size());
        assertEquals("GPS", rows.get(0).type);
        assertEquals("GPS non disponibile", rows.get(0).description);
        assertEquals("0", rows.get(0).upload);
        assertTrue(rows.get(0).id > 0);
    }
}
