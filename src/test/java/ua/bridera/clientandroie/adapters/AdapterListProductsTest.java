package ua.bridera.clientandroie.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ua.bridera.clientandroie.App;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderProducts;
import ua.bridera.clientandroie.utils.InterfaceRefreshProducts;
import ua.bridera.clientandroie.utils.UtilDb;

/**
 * A product's check box writes CheckProduct, asks the screen to refresh, and the payment total
 * (the sum over checked products) follows.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterListProductsTest {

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
	public void checkBoxWritesDbRefreshesAndTotalFollows() {
		SQLiteDatabase db = app.getDb();
		db.execSQL("DELETE FROM products");
		db.execSQL("DELETE FROM meters");
		String insert = "INSERT INTO products (ProductId, NameRu, Date, Debt, PayedAmount, CheckProduct) VALUES (?, ?, ?, ?, ?, ?)";
		db.execSQL(insert, new Object[] { "P1", "Газ", "01.03.2014", "10.00", "100.50", 1 });
		db.execSQL(insert, new Object[] { "P2", "Вода", "01.03.2014", "", "20.00", 1 });

		UtilDb utilDb = new UtilDb(app);
		float totalBoth = utilDb.getAmountFromProductsAndMeters();

		final int[] refreshed = { 0 };
		ContextThemeWrapper context = new ContextThemeWrapper(app, android.R.style.Theme_Holo_Light);
		AdapterListProducts adapter = new AdapterListProducts(context, new InterfaceRefreshProducts() {
			@Override
			public void refreshProducts() {
				refreshed[0]++;
			}
		});
		Cursor cursor = new CursorLoaderProducts(app).loadInBackground();
		adapter.swapCursor(cursor);
		assertEquals(2, adapter.getCount());

		int posP2 = -1;
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			if (cursor.getString(cursor.getColumnIndex("ProductId")).equals("P2")) {
				posP2 = i;
			}
		}
		cursor.moveToPosition(posP2);
		float fullAmountP2 = cursor.getFloat(cursor.getColumnIndex("FullAmount"));
		assertTrue(fullAmountP2 > 0);

		View row = adapter.getView(posP2, null, new ListView(context));
		CheckBox chk = (CheckBox) row.findViewById(R.id.chk_product);
		assertTrue(chk.isChecked());
		// The check box must not keep the row from being clicked.
		assertFalse(chk.isFocusable());

		chk.performClick();
		assertFalse(chk.isChecked());
		assertEquals(0, checkProduct(db, "P2"));
		assertEquals(1, refreshed[0]);
		assertEquals(totalBoth - fullAmountP2, utilDb.getAmountFromProductsAndMeters(), 0.001);

		chk.performClick();
		assertTrue(chk.isChecked());
		assertEquals(1, checkProduct(db, "P2"));
		assertEquals(2, refreshed[0]);
		assertEquals(totalBoth, utilDb.getAmountFromProductsAndMeters(), 0.001);
		cursor.close();
	}

	private int checkProduct(SQLiteDatabase db, String productId) {
		Cursor c = db.rawQuery("SELECT CheckProduct FROM products WHERE ProductId=?", new String[] { productId });
		c.moveToFirst();
		int value = c.getInt(0);
		c.close();
		return value;
	}
}
