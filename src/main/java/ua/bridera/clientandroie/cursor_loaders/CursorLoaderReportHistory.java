/*
 * Loads one month of payment history from v_payment_history. Each row carries its date,
 * description, amounts, status, recipient and bank details, payer, short name and icon. The month
 * comes from the constructor and is bound to the month_year placeholder.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderReportHistory extends SimpleCursorLoader {
	/**
	 * Must equal the stored month_year values exactly; a value in another format just yields an
	 * empty cursor.
	 */
	private String monthYear;
	
	public CursorLoaderReportHistory(Context context, String monthYear) {
		super(context);
		this.monthYear = monthYear;
	}

	@Override
	public Cursor loadInBackground() {
		return db.query("v_payment_history",	new String[] { "_id", "transaction_id", "date",
						"description", "account", "amount", "total", "instrument_value", "status_id",
						"recipient", "recipientCode", "recipientBank", "recipientMfo", "recipientAccount",
						"payerName", "paymentDetails", "shortName", "icon"}, "month_year=?",
				new String[] { monthYear }, null, null, null);
	}

}
