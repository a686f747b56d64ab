/*
 * Loads rows from v_terminals with the nomber, region, city, adress, describtion, lng and lat
 * columns, filtered by a condition from the caller.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderTerminals extends SimpleCursorLoader {

	/**
	 * Passed as the whole selection text, as in CursorLoaderCities, so it must be a complete
	 * condition.
	 */
	private String txtRegion;

	public CursorLoaderTerminals(Context context, String txtRegion) {
		super(context);
		this.txtRegion = txtRegion;
	}

	@Override
	public Cursor loadInBackground() {
		return db.query("v_terminals",
				new String[] { "_id", "nomber", "region", "city", "adress", "describtion", "lng", "lat" },
				txtRegion, null, null, null, null);
	}
}
