/*
 * Loads the operations of one wallet for one month from v_wallet_history, with date, amount,
 * payment_details and status_id.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderReportOperations extends SimpleCursorLoader {
	private String monthYear;
	/**
	 * Converted with String.valueOf because selection arguments are strings, so 7 becomes "7". A
	 * row must match both month_year and wallet_id.
	 */
	private int walletId;

	public CursorLoaderReportOperations(Context context, String monthYear, int walletId) {
		super(context);
		this.monthYear = monthYear;
		this.walletId = walletId;
	}

	@Override
	public Cursor loadInBackground() {
		return db.query("v_wallet_history",
				new String[] { "_id", "date", "amount", "payment_details", "status_id" },
				"month_year=? and wallet_id=?", new String[] { monthYear, String.valueOf(walletId) },
				null, null, null);
	}
}
