/*
 * Lets the user pick a value from a locally stored autocomplete list, filtered by the text typed
 * in a search box. A cursor loader with id 22 reads the list for the current lowercase filter in
 * whereName. Typing restarts that loader, and so does onGetAutocomplete, so the adapter gets a
 * fresh cursor. If the local table is empty at start, DownloadService is asked to fetch it.
 * Tapping a row returns that row's name and value, together with the caller's field id, so the
 * caller knows which input to fill.
 */
package ua.bridera.clientandroie.dialogs;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.Const;
import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;
import ua.bridera.clientandroie.adapters.AdapterListAutocomplete;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderAutocomplete;
import ua.bridera.clientandroie.services.DownloadService;
import ua.bridera.clientandroie.utils.UtilDb;

public class DialogAutocomplete extends BasicActivity implements TextWatcher,
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Id of the caller's input field, sent back unchanged in the result; it is 0 when the "id"
	 * extra is absent.
	 */
	private int editTextId;
	/**
	 * Current lowercase filter that onCreateLoader passes to the loader; it starts empty before
	 * anything is typed.
	 */
	private String whereName = "";

	private ListView lvAutocomplete;
	private AdapterListAutocomplete adapterListAutocomplete;

	@Override
	protected String getScreenName() {
		return "Выбор значения";
	}

	@Override
	public void menuInflate(Menu menu) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.di_list_autocomplete);

		TextView txtTitle = (TextView) findViewById(R.id.dialog_title);
		txtTitle.setText("Выбор значения");

		editTextId = getIntent().getIntExtra("id", 0);

		String url = getIntent().getStringExtra("url");

		LinearLayout llEmpty = (LinearLayout) findViewById(R.id.ll_empty);

		lvAutocomplete = (ListView) findViewById(R.id.list_mans);

		EditText edtSearch = (EditText) findViewById(R.id.search);
		edtSearch.addTextChangedListener(this);

		adapterListAutocomplete = new AdapterListAutocomplete(this);
		lvAutocomplete.setAdapter(adapterListAutocomplete);
		lvAutocomplete.setEmptyView(llEmpty);

		// Shows the local rows at once; if a download is started below, onGetAutocomplete restarts
		// this same loader.
		getSupportLoaderManager().restartLoader(22, null,
				DialogAutocomplete.this);

		// Download the autocomplete values when the local table is empty
		UtilDb utilDb = new UtilDb(this);
		if (utilDb.getCountAutocomplete() == 0) {
			Intent intent = new Intent(this, DownloadService.class);
			intent.putExtra("EVENT", ConstIntents.BC_EVENT_GET_AUTOCOMPLETE);
			// Only the part after the last slash of the "url" extra is kept, e.g. "a/b/phone"
			// gives Const.URL_AUTOCOMPLETE + "phone". A url without a slash is used whole, since
			// -1 + 1 = 0. A null url throws here.
			intent.putExtra("URL", Const.URL_AUTOCOMPLETE
					+ url.substring(url.lastIndexOf("/") + 1));
			startService(intent);
		}

		lvAutocomplete
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int pos, long id) {
						Cursor cursorAutocomplete = adapterListAutocomplete
								.getCursor();
						// The adapter's cursor rows line up with list positions, so pos selects
						// the tapped row.
						cursorAutocomplete.moveToPosition(pos);
						String name = cursorAutocomplete
								.getString(cursorAutocomplete
										.getColumnIndex("name"));
						String value = cursorAutocomplete
								.getString(cursorAutocomplete
										.getColumnIndex("value"));

						Bundle bundle = new Bundle();
						bundle.putInt("id", editTextId);
						bundle.putString("name", name);
						bundle.putString("value", value);

						Intent intent = new Intent();
						intent.putExtras(bundle);
						setResult(ConstIntents.RC_INSERT_DATA_FROM_AUTOCOMPLETE, intent);
						finish();
					}
				});
	}

	@Override
	protected void onGetAutocomplete() {
		getSupportLoaderManager().restartLoader(22, null,
				DialogAutocomplete.this);
	}

	@Override
	public void afterTextChanged(Editable name) {
		// The comparison is in lowercase, so a change of case alone does not reload. For example,
		// replacing "a" with "A" leaves whereName as "a".
		if (!name.toString().toLowerCase().equals(whereName)) {
			whereName = name.toString().toLowerCase();
			// restartLoader is needed rather than initLoader, so that onCreateLoader runs again
			// and builds a loader with the new whereName.
			getSupportLoaderManager().restartLoader(22, null,
					this);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		switch (id) {
		// Only id 22 is handled; any other id returns null.
		case 22:
			loader = new CursorLoaderAutocomplete(DialogAutocomplete.this,
					whereName);
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		switch (cursorLoader.getId()) {
		case 22:
			adapterListAutocomplete.swapCursor(cursor);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
	}
}
