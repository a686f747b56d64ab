/*
 * Loads all rows of the notifications table with title, is_new, date_post and data.
 */
package ua.bridera.clientandroie.cursor_loaders;

import android.content.Context;
import android.database.Cursor;

import ua.bridera.clientandroie.utils.SimpleCursorLoader;

public class CursorLoaderNotifications extends SimpleCursorLoader {
	public CursorLoaderNotifications(Context context) {
		super(context);
	}

	@Override
	public Cursor loadInBackground() {
		// Sorting by abs(id) descending puts larger magnitudes first whatever their sign, so ids
		// 3, -5 and 4 come out as -5, 4, 3.
		return db.query("notifications", new String[] { "_id", "id", "title", "is_new", "date_post", "data" },
				null, null, null, null, "abs(id) DESC");
	}

}
