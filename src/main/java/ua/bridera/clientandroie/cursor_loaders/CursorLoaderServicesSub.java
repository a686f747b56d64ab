/*
 * Loads the child entries of one menu node from v_services, with the same eleven columns as
 * CursorLoaderServices.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderServicesSub extends SimpleCursorLoader {

	/**
	 * Bound to parent_id=?, so the query picks rows whose parent_id equals this value, not the row
	 * whose own menu_id matches. A node with no children gives an empty cursor.
	 */
	private String menuId;

	public CursorLoaderServicesSub(Context context, String menuId) {
		super(context);
		this.menuId = menuId;
	}

	@Override
	public Cursor loadInBackground() {
		return db.query("v_services",
				new String[] { "_id", "menu_id", "parent_id", "caption", "parent_caption", "template", "icon",
						"commission_null", "favor", "short_name", "service_id" },
				"parent_id=?", new String[] { menuId }, null, null, null);
	}

}
