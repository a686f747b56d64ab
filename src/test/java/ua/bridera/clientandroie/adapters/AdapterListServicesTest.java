package ua.bridera.clientandroie.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ua.bridera.clientandroie.App;
import ua.bridera.clientandroie.R;

/**
 * The services list marks favourites (favor column) and its star toggles the favourite in the
 * preferences (replayed after every menu reload) and in the services table.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterListServicesTest {

	private App app;

	@Before
	public void setUp() throws Exception {
		app = (App) RuntimeEnvironment.getApplication();
		TestDb.install(app);
	}

	@After
	public void tearDown() {
		app.dbClose();
	}

	@Test
	public void starMarksAndTogglesFavourite() {
		SQLiteDatabase db = app.getDb();
		db.execSQL("INSERT INTO services (menu_id, parent_id, category_id, name_property, value, value_s, lang, favorite)"
				+ " VALUES (501, 50, 0, 'ShortName', 'kyivstar', 'kyivstar', 'ru', 0)");

		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "menu_id", "parent_id", "caption",
				"parent_caption", "template", "icon", "commission_null", "favor", "short_name", "service_id" });
		cursor.addRow(new Object[] { 501, 501, 50, "Киевстар", "Мобильная связь", "GenericPayment", "kyivstar", 0, 0,
				"kyivstar", "77" });
		cursor.addRow(new Object[] { 502, 502, 50, "Лайфсел", "Мобильная связь", "GenericPayment", "life", 1, 1,
				"life", "78" });

		ContextThemeWrapper context = new ContextThemeWrapper(app, android.R.style.Theme_Holo_Light);
		AdapterListServices adapter = new AdapterListServices(context);
		adapter.swapCursor(cursor);
		ListView parent = new ListView(context);

		// The favourite (favor 1) has the bright star, the other one a faint star.
		assertEquals(255, ((ImageButton) adapter.getView(1, null, parent).findViewById(R.id.btn_favor)).getImageAlpha());
		View row = adapter.getView(0, null, parent);
		ImageButton star = (ImageButton) row.findViewById(R.id.btn_favor);
		assertEquals(60, star.getImageAlpha());
		assertFalse(star.isFocusable());

		star.performClick();
		assertEquals(255, star.getImageAlpha());
		assertEquals(1, favoriteInDb(db, "kyivstar"));
		assertEquals(1, app.getSharedPreferences("MyPrefsFavor", Context.MODE_PRIVATE).getInt("kyivstar", 0));

		star.performClick();
		assertEquals(60, star.getImageAlpha());
		assertEquals(0, favoriteInDb(db, "kyivstar"));
		assertFalse(app.getSharedPreferences("MyPrefsFavor", Context.MODE_PRIVATE).contains("kyivstar"));
		cursor.close();
	}

	private int favoriteInDb(SQLiteDatabase db, String shortName) {
		Cursor c = db.rawQuery("SELECT favorite FROM services WHERE name_property='ShortName' AND value_s=?",
				new String[] { shortName });
		c.moveToFirst();
		int value = c.getInt(0);
		c.close();
		return value;
	}
}
