/*
 * Shows the service categories from a cursor loader with id 12 and returns the user's choice as a
 * SQL filter string plus the category name. The _id of the tapped row decides the filter: three
 * special ids map to fixed conditions, and any other id selects rows whose parent_id equals it.
 * The result goes back under code 1 in WHERE_FROM_CATEGORIES and CATEGORY, and the dialog closes.
 */
package ua.bridera.clientandroie.dialogs;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;
import ua.bridera.clientandroie.adapters.AdapterListCategories;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderCategories;

public class DialogCategories extends BasicActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private AdapterListCategories adapterListCategories;

	@Override
	protected String getScreenName() {
		return "Выбор категории Услуг";
	}

	@Override
	public void menuInflate(Menu menu) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.di_list_categories);

		TextView txtTitle = (TextView) findViewById(R.id.dialog_title);
		txtTitle.setText("Выберите категорию");

		ListView listView = (ListView) findViewById(R.id.list_categories);

		adapterListCategories = new AdapterListCategories(this);
		listView.setAdapter(adapterListCategories);

		// initLoader reuses an existing loader with id 12 across configuration changes instead of
		// creating a new one.
		getSupportLoaderManager().initLoader(12, null,
				DialogCategories.this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				Cursor curCategories = adapterListCategories.getCursor();
				curCategories.moveToPosition(pos);
				Integer mId = curCategories.getInt(curCategories
						.getColumnIndex("_id"));
				String category = curCategories.getString(curCategories
						.getColumnIndex("name"));

				String whereFromCategories;

				// Ids -2, -1 and 0 are special categories with their own filters
				switch (mId) {
				case -2:
					whereFromCategories = "commission_null=1";
					break;
				case -1:
					whereFromCategories = "favor>0";
					break;
				case 0:
					whereFromCategories = "parent_id in (select * from v_categories_id)";
					break;
				default:
					// For example, _id 7 gives the filter parent_id="7".
					whereFromCategories = "parent_id=\""
							+ Integer.toString(mId) + "\"";
					break;
				}

				Bundle bundle = new Bundle();
				bundle.putString("WHERE_FROM_CATEGORIES", whereFromCategories);
				bundle.putString("CATEGORY", category);

				Intent intent = new Intent();
				intent.putExtras(bundle);
				// The caller must check for the plain result code 1.
				setResult(1, intent);
				finish();
			}
		});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		switch (id) {
		case 12:
			loader = new CursorLoaderCategories(DialogCategories.this);
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		switch (cursorLoader.getId()) {
		case 12:
			adapterListCategories.swapCursor(cursor);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		switch (cursorLoader.getId()) {
		case 12:
			// Drops the adapter's reference before the loader closes its cursor.
			adapterListCategories.swapCursor(null);
			break;
		}
	}
}
