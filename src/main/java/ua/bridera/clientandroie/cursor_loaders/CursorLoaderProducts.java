/*
 * Loads every row of v_products with the account, address, user and name fields, the amount
 * columns (AmountMin, Amount, Debt, PayedAmount, FullAmount) and the MetersOnly and CheckProduct
 * columns. No filter or order is applied.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderProducts extends SimpleCursorLoader {
	public CursorLoaderProducts(Context context) {
		super(context);
	}

	@Override
	public Cursor loadInBackground() {
		return db.query("v_products", new String[] { "_id", "ProductId", "Account", "Address", "UserName",
						"NameRu", "Date", "AmountMin", "Amount", "Debt", "MetersOnly", "PayedAmount", "FullAmount", "CheckProduct" },
				null, null, null, null, null);
	}

}
