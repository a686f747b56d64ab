/*
 * Lets the user choose how often notifications are sent. A cursor loader with id 19 fills the
 * list, and the adapter receives the current period so it can reflect it. Tapping a row maps its
 * position to a period code and returns that code to the caller with RC_PERIOD. An empty day count
 * keeps the dialog open.
 */
package ua.bridera.clientandroie.dialogs;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;
import ua.bridera.clientandroie.adapters.AdapterListPeriodChooser;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderPeriodChooser;

public class DialogPeriodChooser extends BasicActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private String notifyPeriod;
	private AdapterListPeriodChooser adapterListPeriodChooser;

	@Override
	protected String getScreenName() {
		return "Выбор периода";
	}

	@Override
	public void menuInflate(Menu menu) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.di_list_period_chooser);
		TextView DialogTitle = (TextView) findViewById(R.id.dialog_title);
		DialogTitle.setText("Выбор периода");

		// обработка интента
		notifyPeriod = getIntent().getExtras().getString("notifyPeriod");

		// для списка
		ListView lv = (ListView) findViewById(R.id.list_period_chooser);

		// адаптер
		adapterListPeriodChooser = new AdapterListPeriodChooser(this,
				notifyPeriod);
		
		lv.setAdapter(adapterListPeriodChooser);

		// Loader 19 is created in onCreateLoader; its cursor is swapped into the adapter when
		// loading finishes and released on reset.
		getSupportLoaderManager().restartLoader(19, null, this);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				boolean error = false;
				// Positions 0 to 3 map to fixed codes. Position 4 appends the number typed in that
				// row, so "3" gives "everyDay3". Any other position returns the period already
				// held.
				switch (position) {
				case 0:
					notifyPeriod = "singly";
					break;
				case 1:
					notifyPeriod = "daily";
					break;
				case 2:
					notifyPeriod = "weekly";
					break;
				case 3:
					notifyPeriod = "monthly";
					break;
				case 4:
					// Finds the day-count field inside the tapped row by tag.
					EditText edt = (EditText) v.findViewWithTag(R.id.idEdtNumber);
					if (edt.getText() != null
							&& !edt.getText().toString().equals(""))
						notifyPeriod = "everyDay" + edt.getText().toString();
					else
						error = true;
					break;
				}

				// An error shows a toast and leaves the dialog open for another try.
				if (error)
					Toast.makeText(DialogPeriodChooser.this,
							"Введите через сколько дней высылать Оповещение",
							Toast.LENGTH_LONG).show();
				else {
					// готовим Intent
					Bundle bundle = new Bundle();
					bundle.putString("notifyPeriod", notifyPeriod);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(ConstIntents.RC_PERIOD, intent);
					finish();
				}
			}
		});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Loader<Cursor> loader = null;
		switch (id) {
		case 19:
			loader = new CursorLoaderPeriodChooser(this);
			break;
		}
		// Unknown ids return null.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case 19:
			adapterListPeriodChooser.swapCursor(cursor);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case 19:
			// Drops the adapter's reference to the cursor that is being released.
			adapterListPeriodChooser.swapCursor(null);
			break;
		}
	}
}
