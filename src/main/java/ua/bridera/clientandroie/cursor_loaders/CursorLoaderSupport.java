/*
 * Loads the _id and name columns from the support table.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderSupport extends SimpleCursorLoader {

	/**
	 * Bound to _id <> ?, so every row is returned except one whose _id equals this value.
	 */
	private String maxId;

	public CursorLoaderSupport(Context context, String maxId) {
		super(context);
		this.maxId = maxId;
	}

	@Override
	public Cursor loadInBackground() {
		return db.query("support", new String[] { "_id", "name" }, "_id <>?",
				new String[] { maxId }, null, null, null);
	}

}
