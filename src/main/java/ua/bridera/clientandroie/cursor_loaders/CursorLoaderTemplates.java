/*
 * Loads saved templates from v_templates, sorted in an order the user picks in preferences. Each
 * load reads the order type through UtilPref, so a changed preference takes effect on the next
 * load.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;
import ua.bridera.clientandroie.utils.UtilPref;

public class CursorLoaderTemplates extends SimpleCursorLoader {

	/**
	 * Kept so that loadInBackground can build a UtilPref, which needs a Context.
	 */
	private Context context;

	public CursorLoaderTemplates(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Cursor loadInBackground() {
		UtilPref utilPref = new UtilPref(context);
		String orderType;
		switch (utilPref.getOrderType()) {
		// Default shares the case 1 branch, so any stored value other than 2 or 3 sorts by name_l.
		default:
		case 1:
			orderType = "name_l ASC";
			break;
		case 2:
			orderType = "short_name ASC";
			break;
		case 3:
			// Rows with a higher notify come first. Ties are ordered by the absolute value of the
			// julianday of the first ten characters of next_notify_date_original, shifted by a
			// constant and multiplied by 86400, then by name_l.
			orderType = "notify desc, (abs((julianday(datetime(SUBSTR(next_notify_date_original, 1, 10))) - 2440587.5)"
					+ " * 86400.0)) asc, name_l ASC";
			break;
		}
		return db.query("v_templates", new String[] { "_id", "name", "amount", "template_id", "fields", "short_name",
						"menu_id", "parent_id", "icon", "notify", "notify_period", "next_notify_date",
						"notify_email", "notify_phone", "template", "name_l", "service_id" },
				null, null, null, null, orderType);
	}
}
