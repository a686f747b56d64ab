/*
 * Loads meter lines for one transaction from meters_report, with the same value columns as the
 * meters table plus transaction_id.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderMetersId extends SimpleCursorLoader {

	/**
	 * Compared with transaction_id, not with the id column, through the bound ?; a value that
	 * matches nothing gives an empty cursor.
	 */
	private String id;

	public CursorLoaderMetersId(Context context, String id) {
		super(context);
		this.id = id;
	}

	@Override
	public Cursor loadInBackground() {
		return db.query("meters_report",
				new String[] { "_id", "id", "name", "unit", "tariff", "old_value", "current_value", "difference",
						"amount", "transaction_id" }, "transaction_id=?", new String[] { id }, null, null, null);
	}
}
