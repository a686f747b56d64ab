/*
 * Lists reports from a cursor loader that runs under ID 3 on the activity's loader manager and is
 * restarted on each view creation and by updated. Tapping row 0 opens the report history screen.
 * Any other row opens the operations screen for the wallet whose id and number are in that cursor
 * row.
 */
package ua.bridera.clientandroie.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.adapters.AdapterListReports;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderReports;

public class FrReports extends FrBasic implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	
	private AdapterListReports adapterListReports;
	
	@Override
	protected String getScreenName() {
		return "\u041f\u0435\u0440\u0435\u0447\u0435\u043d\u044c \u043e\u0442\u0447\u0451\u0442\u043e\u0432";
	}
	
	@Override
	protected String getTitleName() {
		return "\u041e\u0442\u0447\u0451\u0442\u044b";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.setCurrentScreenAndTitleName();
		
		View v = inflater.inflate(R.layout.fr_reports, container, false);
		
		ListView lvReports = (ListView) v.findViewById(R.id.list_reports);
		
		lvReports.setOnItemClickListener(this);
		
		adapterListReports = new AdapterListReports(getActivity());
		lvReports.setAdapter(adapterListReports);
		
		// restartLoader discards any earlier load, so each new view queries again; ID 3 must not
		// clash with other loaders of the same activity.
		getActivity().getSupportLoaderManager().restartLoader(3, null, this);
		
		return v;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		
		// Any ID other than 3 returns null.
		Loader<Cursor> loader = null;
		
		switch (id) {
			case 3:
				loader = new CursorLoaderReports(getActivity());
				break;
		}
		
		return loader;
	}
	
	public void updated() {
		getActivity().getSupportLoaderManager().restartLoader(3, null, this);
		// The toast appears right after the restart, before the new cursor arrives.
		Toast.makeText(getActivity(), "\u041f\u0440\u043e\u0444\u0438\u043b\u044c \u043e\u0431\u043d\u043e\u0432\u043b\u0451\u043d", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		
		switch (cursorLoader.getId()) {
			case 3:
				// Swapping leaves the old cursor unclosed, because the loader owns and closes it.
				adapterListReports.swapCursor(cursor);
				break;
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		
		switch (cursorLoader.getId()) {
			case 3:
				// Clears the adapter's reference before the loader closes its cursor.
				adapterListReports.swapCursor(null);
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
		// Only clicks from list_reports are handled; any other list id falls through and does
		// nothing.
		switch (parent.getId()) {
			case R.id.list_reports:
				
				// Row 0 opens the history screen without reading the cursor.
				if (pos == 0) {
					
					startActivity(new Intent(ConstIntents.IN_ActReportHistory));
					
				} else {
					
					Cursor curReports = adapterListReports.getCursor();
					// Other rows move the cursor to the same position as the tap, so tapping row 2
					// reads cursor row 2.
					curReports.moveToPosition(pos);
					
					Bundle bundle = new Bundle();
					// walletId is sent as an int and walletNumber as a string.
					bundle.putInt("walletId", curReports.getInt(curReports.getColumnIndex("id")));
					bundle.putString("walletNumber", curReports.getString(curReports.getColumnIndex("number")));
					
					Intent intent = new Intent(ConstIntents.IN_ActReportOperations);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
				break;
		}
	}
}
