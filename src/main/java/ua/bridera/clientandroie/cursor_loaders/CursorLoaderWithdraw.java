/*
 * Loads rows of v_wallet_withdraw with the menu and parent ids, describtion, icon, template,
 * short_name, comm_main, comm_light, details and service_id columns.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderWithdraw extends SimpleCursorLoader {
	public CursorLoaderWithdraw(Context context) {
		super(context);
	}

	@Override
	public Cursor loadInBackground() {
		// Only rows whose lang is the literal 'ru' are kept.
		return db.query("v_wallet_withdraw",
				new String[] { "_id", "menu_id", "parent_id", "lang", "describtion", "icon",
						"template", "short_name", "comm_main", "comm_light", "details", "service_id" },
				"lang='ru'", null, null, null, null);
	}
}
