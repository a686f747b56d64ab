/*
 * Loads the _id, name and lang columns of v_categories. Only rows whose lang is the literal 'ru'
 * are kept, and no sort order is given, so the database decides the row order.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderCategories extends SimpleCursorLoader {

	public CursorLoaderCategories(Context context) {
		super(context);
	}

	@Override
	public Cursor loadInBackground() {
		return db.query("v_categories", new String[] { "_id", "name", "lang" }, "lang='ru'", null, null, null, null);
	}

}
