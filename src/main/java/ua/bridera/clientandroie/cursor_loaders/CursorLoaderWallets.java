/*
 * Loads every wallet from v_wallets with its balance, BlockedAmount, number, name_light and
 * wallet_limit, with no filter and no sort order.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderWallets extends SimpleCursorLoader {

	public CursorLoaderWallets(Context context) {
		super(context);
	}

	@Override
	public Cursor loadInBackground() {
		return db.query("v_wallets",
				new String[] { "_id", "id", "name", "balance", "BlockedAmount", "number", "name_light", "wallet_limit" },
				null, null, null, null, null);
	}

}
