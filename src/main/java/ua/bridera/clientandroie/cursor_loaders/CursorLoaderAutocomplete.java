package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderAutocomplete extends SimpleCursorLoader {

	private String whereName;

	public CursorLoaderAutocomplete(Context context, String whereName) {
		super(context);
		this.whereName = whereName;
	}

	/**
	 * Matches whereName anywhere inside name_s after lower-casing it. Empty text matches every
	 * row, and a null whereName throws before the query runs.
	 */
	@Override
	public Cursor loadInBackground() {
		// typed text is bound as an argument so quotes in it can't break the query
		return db.query("autocomplete", new String[] { "_id", "name", "value", "name_s" }, "name_s like ?",
				new String[] { "%" + whereName.toLowerCase() + "%" },
				null, null, null);
	}

}
