/*
 * Lists the cities of one region, given by the caller in TXT_REGION, and returns the chosen city
 * as a SQL filter and a display label. The region filter is built once in onCreate and stored in
 * txtRegionForQuery. The loader with id 15 reads it when the loader is created, and the click
 * handler adds the city to it. Both names pass through DatabaseUtils.sqlEscapeString, so quotes
 * inside them stay within the SQL literals.
 */
package ua.bridera.clientandroie.dialogs;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;
import ua.bridera.clientandroie.adapters.AdapterListCities;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderCities;

public class DialogCities extends BasicActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private String txtRegionForQuery;
	private AdapterListCities adapterListCities;

	@Override
	protected String getScreenName() {
		return "Выбор города";
	}

	@Override
	public void menuInflate(Menu menu) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.di_list_cities);

		TextView txtTitle = (TextView) findViewById(R.id.dialog_title);
		txtTitle.setText("Выберите город");

		// getExtras() returns null when the intent has no extras, so the caller must pass
		// TXT_REGION.
		final String txtRegion = getIntent().getExtras().getString("TXT_REGION");
		// This must be set before the loader starts on the next line, because onCreateLoader reads
		// it. The escaping wraps the name in single quotes and doubles any inner quote, so a
		// region A'B gives region='A''B'.
		txtRegionForQuery = "region=" + DatabaseUtils.sqlEscapeString(txtRegion);
		getSupportLoaderManager().restartLoader(15, null,
				DialogCities.this);

		ListView listView = (ListView) findViewById(R.id.list_cities);

		adapterListCities = new AdapterListCities(this);
		listView.setAdapter(adapterListCities);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				Cursor cursorCities = adapterListCities.getCursor();
				cursorCities.moveToPosition(pos);

				String txtCity = cursorCities.getString(cursorCities
						.getColumnIndex("city"));

				Bundle bundle = new Bundle();
				// For example, region R and city C give region='R' and city='C'.
				bundle.putString("TXT_REGION_FOR_QUERY", txtRegionForQuery
						+ " and city=" + DatabaseUtils.sqlEscapeString(txtCity));
				// Display label only; for example, city C in region R gives "C (R)".
				bundle.putString("TXT_REGION", txtCity + " ("
						+ txtRegion + ")");

				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(ConstIntents.RC_REGION, intent);
				finish();
			}
		});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		switch (id) {
		case 15:
			loader = new CursorLoaderCities(DialogCities.this,
					txtRegionForQuery);
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		switch (cursorLoader.getId()) {
		case 15:
			adapterListCities.swapCursor(cursor);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		switch (cursorLoader.getId()) {
		case 15:
			adapterListCities.swapCursor(null);
			break;
		}
	}
}
