/*
 * Loads the meter rows of one product from the meters table, with name, unit, tariff, old and
 * current values, difference and amount for each.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderMeters extends SimpleCursorLoader {

	/**
	 * Bound to the ? in the product_id condition, so only rows whose product_id equals this string
	 * are returned.
	 */
	private String productId;

	public CursorLoaderMeters(Context context, String productId) {
		super(context);
		this.productId = productId;
	}

	@Override
	public Cursor loadInBackground() {
		return db.query("meters",
				new String[] { "_id", "id", "name", "unit", "tariff", "old_value", "current_value", "difference",
						"amount", "product_id" }, " product_id=?", new String[] { productId }, null, null, null);
	}

}
