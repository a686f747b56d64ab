/*
 * Loads rows from v_instruments, including each row's type, comment and wallet_limit, filtered by
 * a condition the caller supplies.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderInstruments extends SimpleCursorLoader {

	/**
	 * Passed unchanged as the whole selection, with no bound arguments, so it must be a complete
	 * condition.
	 */
	private String whatInstruments;

	public CursorLoaderInstruments(Context context, String whatInstruments) {
		super(context);
		this.whatInstruments = whatInstruments;
	}

	@Override
	public Cursor loadInBackground() {
		return db.query("v_instruments", new String[] { "_id", "type", "id", "name", "comment", "wallet_limit" },
				whatInstruments, null, null, null, null);
	}

}
