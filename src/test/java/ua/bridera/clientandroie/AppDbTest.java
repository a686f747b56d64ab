/*
 * Checks that App.dbClose closes the handle getDb gave, and that a later getDb opens a fresh,
 * usable handle with legacy_alter_table turned on.
 */
package ua.bridera.clientandroie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The shared database handle opens again after dbClose(), as the first-start copy needs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDbTest {

    @Test
    public void getDbWorksAgainAfterClose() {
        Host.DATA.mkdirs(); // the host makes the app's data folder
        App app = (App) RuntimeEnvironment.getApplication();

        SQLiteDatabase first = app.getDb();
        app.dbClose();
        // The old handle stays closed, so getDb must not hand it back.
        assertFalse(first.isOpen());

        SQLiteDatabase db = app.getDb();
        assertTrue(db.isOpen());
        // The reopened handle answers queries and has the table-rename mode set again.
        Cursor cursor = db.rawQuery("PRAGMA legacy_alter_table", null);
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getInt(0));
        cursor.close();
    }
}
