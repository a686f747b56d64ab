/*
 * Test code: steps on the services screens shared by the catalogue and QR tests.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import org.robolectric.fakes.RoboMenu;

import ua.bridera.clientandroie.Host;

final class ServicesScreen {

	private ServicesScreen() {
	}

	/**
	 * Waits (idling the main looper) until the list's loader has delivered a cursor other than
	 * before: the loaders query on a background thread.
	 */
	static ListView loaded(ListView list, Cursor before) {
		for (int i = 0; i < 1000; i++) {
			Host.idle();
			Cursor now = cursor(list);
			if (now != null && now != before)
				return list;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("the list was not loaded");
		return list;
	}

	static Cursor cursor(ListView list) {
		return ((CursorAdapter) list.getAdapter()).getCursor();
	}

	/** The text of a column of each row, in list order. */
	static String rows(ListView list, String column) {
		Cursor c = cursor(list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			sb.append(i == 0 ? "" : ", ").append(c.getString(c.getColumnIndex(column)));
		}
		return sb.toString();
	}

	/** Taps the row whose column holds the text. */
	static void tap(ListView list, String column, String text) {
		Cursor c = cursor(list);
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			if (text.equals(c.getString(c.getColumnIndex(column)))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				Host.idle();
				return;
			}
		}
		fail("no row " + text + " in " + rows(list, column));
	}

	/**
	 * Builds the screen's options menu as the window does and selects the item, as a user picks it
	 * from the action bar.
	 */
	static void menu(Activity activity, int itemId) {
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem item = menu.findItem(itemId);
		assertNotNull("no such item in the menu", item);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		Host.idle();
	}
}
