/*
 * Loads every row of the v_cards view, with no filter and no sort order, as a cursor of card id,
 * name, comment, expire and StatusId columns.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderCards extends SimpleCursorLoader {


	public CursorLoaderCards(Context context) {
		super(context);
	}

	@Override
	public Cursor loadInBackground() {
		return db.query("v_cards", new String[] { "_id", "id", "name",
				"comment", "expire", "StatusId" }, null, null, null, null, null);
	}

}
