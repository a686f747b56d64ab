/*
 * Loads the city, region and counter columns of v_cities, filtered by a condition the caller
 * passes in.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderCities extends SimpleCursorLoader {

	/**
	 * Used unchanged as the whole selection text, with no bound arguments, so it must be a
	 * complete SQL condition with its values already written in.
	 */
	private String txtRegion;

	public CursorLoaderCities(Context context, String txtRegion) {
		super(context);
		this.txtRegion = txtRegion;
	}

	@Override
	public Cursor loadInBackground() {
		return db.query("v_cities", new String[] { "_id", "city", "region", "counter" },
				txtRegion, null, null, null, null);
	}
}
