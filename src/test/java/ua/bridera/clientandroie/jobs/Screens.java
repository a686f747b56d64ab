/*
 * Test code: what a user does on any of the app's screens (lists, menus, texts), shared by the job
 * tests.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.fakes.RoboMenu;

import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;

final class Screens {

	private Screens() {
	}

	static Cursor cursor(ListView list) {
		// Works only for lists backed by a support CursorAdapter; any other adapter fails the
		// cast.
		return ((CursorAdapter) list.getAdapter()).getCursor();
	}

	/** The text of a column of each row, in list order. */
	static String rows(ListView list, String column) {
		Cursor c = cursor(list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			// Rows are joined with ", ": rows a, b and c give "a, b, c". The cursor is left on the
			// last row.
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
				// The row view is built by the adapter rather than taken from the screen, so a row
				// that is off screen can be tapped too.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				Host.idle();
				return;
			}
		}
		// On failure, the message lists every row's text.
		fail("no row " + text + " in " + rows(list, column));
	}

	/** Taps the row at pos, as drawn. */
	static void tap(ListView list, int pos) {
		Host.idle();
		// getChildAt counts drawn rows from the first visible one, so pos matches the adapter
		// position only while the list is at the top; the first idle lets the list lay out.
		list.performItemClick(list.getChildAt(pos), pos, list.getAdapter().getItemId(pos));
		Host.idle();
	}

	/** Opens a section of the main screen from its side menu (0 = the services). */
	static void section(Activity main, int pos) {
		((ListView) main.findViewById(R.id.lv_menu)).performItemClick(null, pos, pos);
		// The item id passed is pos itself; any service the pick started has run by the time this
		// returns.
		Host.runServices();
	}

	/**
	 * Builds the screen's options menu as the window does and selects the item, as a user picks it
	 * from the action bar.
	 */
	static void menu(Activity activity, int itemId) {
		Menu menu = new RoboMenu(activity);
		// Calling onCreatePanelMenu for the options panel fills the menu the way the window would.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem item = menu.findItem(itemId);
		assertNotNull("no such item in the menu", item);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		Host.idle();
	}

	/** A code of the same length as the one the server sent, but wrong. */
	static String wrong(String sent) {
		// Changes only the first character: "123456" becomes "223456", and "512345" becomes
		// "112345". The length is kept, so a length check still passes. sent must not be empty.
		return (sent.charAt(0) == '1' ? "2" : "1") + sent.substring(1);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// Searches the whole window, starting from the decor view.
		return text(a.getWindow().getDecorView(), id);
	}

	/** The text the row at pos of the list shows in the view; null if that view is not shown. */
	static String rowText(ListView list, int pos, int id) {
		// Builds a fresh row view, so it shows what the adapter gives now, not what was last
		// drawn.
		View t = list.getAdapter().getView(pos, null, list).findViewById(id);
		return t.getVisibility() == View.VISIBLE ? ((TextView) t).getText().toString() : null;
	}

	/** The first view of the class in the tree, depth first. */
	static <T extends View> T find(View v, Class<T> cls) {
		// Pre-order: a matching group is returned before its children; returns null when nothing
		// matches.
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}
}
