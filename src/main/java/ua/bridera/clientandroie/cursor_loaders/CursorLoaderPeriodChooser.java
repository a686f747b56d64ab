/*
 * Loads every row of the period_chooser table, returning only _id, name and selected. No filter or
 * sort order is applied, so rows come back in whatever order the database yields.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderPeriodChooser extends SimpleCursorLoader {

    public CursorLoaderPeriodChooser(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        return db.query("period_chooser", new String[] {"_id", "name", "selected" },
                null, null, null, null, null);
    }

}
