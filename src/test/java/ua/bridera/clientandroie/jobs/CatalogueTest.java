/*
 * Exercises the main screen's service catalogue on the profile StubServer serves: parsing a menu
 * file, narrowing by category and search, refusing web-only and unavailable services, and
 * favourites that survive a catalogue update. Each UI test signs in a fresh phone with Host.signIn
 * and waits on the list's loaders with Host.idle after each change; rows and cursor read the
 * list's current data.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.bridera.clientandroie.jobs.Screens.cursor;
import static ua.bridera.clientandroie.jobs.Screens.rows;
import static ua.bridera.clientandroie.jobs.Screens.tap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPayment1Insert;
import ua.bridera.clientandroie.activities.ActServicesSub;
import ua.bridera.clientandroie.dialogs.DialogCategories;
import ua.bridera.clientandroie.multyfields.ProfileItem;
import ua.bridera.clientandroie.stub.StubServer;
import ua.bridera.clientandroie.utils.UtilParse;
import ua.bridera.clientandroie.utils.UtilPref;

/** Job 5: the services catalogue of the main screen, on the stand-in's profile. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	@BeforeClass
	public static void server() {
		Host.start();
	}

	/** A menu the profile gives no properties is passed over, and the menus after it are read. */
	@Test
	public void menuWithoutPropertiesKeepsTheRest() throws Exception {
		// parseMenu reads a gzip-compressed file by path, so the XML is written compressed to a
		// temporary file.
		File file = File.createTempFile("menu", ".xml");
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
			out.write(("<Response><Profile><MenuCollection><Menu MenuId=\"1\"><Properties/></Menu>"
					+ "<Menu MenuId=\"2\"><Properties><Property Name=\"Icon\" Value=\"bank\"/></Properties></Menu>"
					+ "</MenuCollection></Profile></Response>").getBytes("UTF-8"));
		}
		List<ProfileItem> items = new UtilParse(RuntimeEnvironment.getApplication()).parseMenu(file.getPath());
		// Menu 1, with empty Properties, is left out, and menu 2 is still parsed.
		assertEquals(1, items.size());
		assertEquals("2", items.get(0).MenuId);
	}

	@Test
	public void findByCategoryAndSearchThenOpenThePayment() {
		Activity main = Host.signIn("0671000501", false);
		ListView list = (ListView) main.findViewById(R.id.list_services);
		// Twelve rows show with no category or search set.
		assertEquals(12, cursor(list).getCount());

		category(main, "Интернет и ТВ");
		assertEquals("Интернет и ТВ", ((Button) main.findViewById(R.id.categories)).getText().toString());
		// Choosing a category narrows the list and renames the categories button.
		assertEquals("Домашний интернет, Кабельное телевидение, Спутниковое ТВ", rows(list, "caption"));

		EditText search = (EditText) main.findViewById(R.id.search);
		// Upper-case text still finds the lower-case caption, so the search ignores case.
		search(search, "ИНТЕР");
		assertEquals("Домашний интернет", rows(list, "caption"));
		tap(list, "caption", "Домашний интернет");
		// Tapping a payable service opens the payment screen.
		Activity payment = Host.next(main);
		assertTrue(payment instanceof ActPayment1Insert);
		assertEquals("Оплата домашнего интернета", ((TextView) payment.findViewById(R.id.describtion)).getText().toString());

		main.findViewById(R.id.clear_search).performClick();
		// Lets the loader run its query again without the search text.
		Host.idle();
		assertEquals("", search.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.clear_search).getVisibility());
		// The chosen category stays, so its three rows come back.
		assertEquals(3, cursor(list).getCount());
	}

	@Test
	public void webOnlyAndUnavailableServicesAreRefusedInTheSubmenu() {
		Activity main = Host.signIn("0671000502", false);
		ListView list = (ListView) main.findViewById(R.id.list_services);
		// Drops earlier starts, so the check below sees only what this tap started.
		shadowOf(main).clearNextStartedActivities();
		tap(list, "caption", "Спутниковое ТВ");
		assertEquals(main.getString(R.string.pay_only_on_the_web), ShadowToast.getTextOfLatestToast());
		// A web-only service opens nothing.
		assertNull(shadowOf(main).getNextStartedActivity());

		tap(list, "caption", "Другие операторы");
		Activity sub = Host.next(main);
		// This row is a group that opens its submenu.
		assertTrue(sub instanceof ActServicesSub);
		ListView subList = (ListView) sub.findViewById(R.id.list_services);
		assertEquals("Мобильный оператор 2, Мобильный оператор CDMA", rows(subList, "caption"));
		shadowOf(sub).clearNextStartedActivities();
		tap(subList, "caption", "Мобильный оператор CDMA");
		// An unavailable service is refused in the submenu in the same way.
		assertEquals(main.getString(R.string.pay_temporarily_unavailable), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sub).getNextStartedActivity());
	}

	@Test
	public void favouriteIsKeptAcrossAProfileReload() {
		Activity main = Host.signIn("0671000503", false);
		ListView list = (ListView) main.findViewById(R.id.list_services);
		ImageButton star = star(list, "Водоканал");
		// a faint star, which takes no focus from its row (or the row would get no clicks)
		assertEquals(60, star.getImageAlpha());
		assertFalse(star.isFocusable());
		star.performClick();
		// The star turns fully opaque at once, before the list is reloaded.
		assertEquals(255, star.getImageAlpha());
		Host.idle();
		// The favourites category now holds just this service.
		category(main, "Избранное");
		assertEquals("Водоканал", rows(list, "caption"));

		// The server publishes a new catalogue: the first update learns its version from the user
		// info, the second downloads it and swaps it in (UtilDb.changeMenu), the favourites replayed.
		String version = new UtilPref(main).getMenuVer();
		// StubServer now serves a new profile version.
		StubServer.newProfileVersion();
		update(main);
		update(main);
		// A changed menu version shows that the new catalogue was swapped in.
		assertNotEquals(version, new UtilPref(main).getMenuVer());
		assertEquals("Водоканал", rows(list, "caption"));
		// its star tapped again: no favourite left
		star(list, "Водоканал").performClick();
		Host.idle();
		// The favourites category is still chosen and is now empty.
		assertEquals(0, cursor(list).getCount());
	}

	@Test
	public void searchFindingNothingShowsTheEmptyView() {
		Activity main = Host.signIn("0671000504", false);
		ListView list = (ListView) main.findViewById(R.id.list_services);
		search((EditText) main.findViewById(R.id.search), "нет такой услуги");
		assertEquals(0, cursor(list).getCount());
		// With no rows, the list is hidden and the empty view is shown with its message.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_empty).getVisibility());
		assertEquals("Сервиса удовлетворяющего условиям поиска не найдено",
				((TextView) main.findViewById(R.id.empty)).getText().toString());
	}

	/**
	 * Opens the categories dialog, taps the named row, and hands the dialog's result back to the
	 * main screen.
	 */
	private static void category(Activity main, String name) {
		main.findViewById(R.id.categories).performClick();
		Activity dialog = Host.next(main, DialogCategories.class);
		tap((ListView) dialog.findViewById(R.id.list_categories), "name", name);
		Host.finished(main, dialog);
	}

	private static void search(EditText search, String text) {
		search.setText(text);
		// Idles so that the list's loader runs again with the new text.
		Host.idle();
	}

	/** The favourite star of the service's row. */
	private static ImageButton star(ListView list, String caption) {
		// Finds the row position by caption in the list's cursor.
		Cursor c = cursor(list);
		for (int i = 0; i < c.getCount(); i++) {
			if (c.moveToPosition(i) && caption.equals(c.getString(c.getColumnIndex("caption"))))
				return (ImageButton) list.getAdapter().getView(i, null, list).findViewById(R.id.btn_favor);
		}
		// Fails the test when no row has that caption.
		throw new AssertionError("no row " + caption);
	}

	private static void update(Activity main) {
		// Taps the update item of the screen's options menu, then runs the services it started.
		Screens.menu(main, R.id.update);
		Host.runServices();
	}
}
