/*
 * Loads every row of v_regions, but only its _id and regions_selected columns, with no filter and
 * no sort order.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderRegions extends SimpleCursorLoader {
	public CursorLoaderRegions(Context context) {
		super(context);
	}

	@Override
	public Cursor loadInBackground() {
		return db.query("v_regions", new String[] { "_id", "regions_selected" },
				null, null, null, null, null);
	}
}
