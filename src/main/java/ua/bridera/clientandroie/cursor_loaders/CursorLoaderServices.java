/*
 * Loads service menu entries from v_services under a selection the caller builds. Each entry comes
 * with its caption, parent, template, icon, commission_null, favor and service_id.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderServices extends SimpleCursorLoader {

	/**
	 * Sent as the entire selection with no arguments. CursorLoaderServicesSub reads the same
	 * column list but filters by parent_id instead.
	 */
	private String whereServices;

	public CursorLoaderServices(Context context, String whereServices) {
		super(context);
		this.whereServices = whereServices;
	}

	@Override
	public Cursor loadInBackground() {
		return db.query("v_services",
				new String[] { "_id", "menu_id", "parent_id", "caption", "parent_caption", "template", "icon",
						"commission_null", "favor", "short_name", "service_id"},
				whereServices, null, null, null, null);
	}

}
