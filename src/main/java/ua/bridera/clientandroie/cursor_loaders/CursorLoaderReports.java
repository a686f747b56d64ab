/*
 * Loads every row of v_reports as _id, id and number, with no filter and no sort order, so the
 * cursor holds the whole view.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderReports extends SimpleCursorLoader {
    public CursorLoaderReports(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        return db.query("v_reports",
                new String[]{"_id", "id", "number"},
                null, null, null, null, null);
    }
}
