/*
 * Lists payment terminals filtered by region through cursor loader id 0. The filter string is held
 * in txtRegionAndCityForQuery and handed to CursorLoaderTerminals when the loader is created. The
 * region button opens a regions dialog; an RC_REGION result replaces the filter and button text
 * and restarts the loader. An RC_CALL_CITY result opens the cities dialog and passes on the extras
 * it received. Tapping a row opens the map activity with the terminal's coordinates, provided the
 * device is SDK 8 or newer, online, and the row has positive coordinates.
 */
package ua.bridera.clientandroie.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPrivateOffice;
import ua.bridera.clientandroie.activities.ActTerminals;
import ua.bridera.clientandroie.adapters.AdapterListTerminals;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderTerminals;
import ua.bridera.clientandroie.utils.UtilWeb;

public class FrTerminals extends FrBasic implements AdapterView.OnItemClickListener, View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	
	private UtilWeb utilWeb;
	private Button btnRegions;
	private AdapterListTerminals adapterListTerminals;
	/**
	 * The loader reads this condition only in onCreateLoader, so a change takes effect only after
	 * restartLoader. It starts as "region is not null", which matches every terminal that has a
	 * region.
	 */
	private String txtRegionAndCityForQuery;
	
	@Override
	protected String getScreenName() {
		return "Перечень терминалов";
	}
	
	@Override
	protected String getTitleName() {
		return "Терминалы";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.setCurrentScreenAndTitleName();
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fr_terminals, container, false);
		
		utilWeb = new UtilWeb(getActivity());
				
		btnRegions = (Button) v.findViewById(R.id.btn_regions); 
		btnRegions.setOnClickListener(this);
		
		txtRegionAndCityForQuery = "region is not null";
		// The initial label matches the unfiltered starting condition.
		btnRegions.setText("Вся Украина");
		
		// Id 0 keeps this loader apart from FrTemplates' id 2 on the shared activity
		// LoaderManager.
		getActivity().getSupportLoaderManager().restartLoader(0, null, this);
		
		// Прокручиваемый список
		ListView lvTerm = (ListView) v.findViewById(R.id.list_terminals);
		lvTerm.setOnItemClickListener(this);
		adapterListTerminals = new AdapterListTerminals(getActivity());
		lvTerm.setAdapter(adapterListTerminals);
		
		return v;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bndl) {
		CursorLoaderTerminals cursorLoaderTerminals = null;
		switch (id) {
		case 0:
			// Only id 0 produces a loader, built with the filter current at that moment; other ids
			// return null.
			cursorLoaderTerminals = new CursorLoaderTerminals(getActivity(), txtRegionAndCityForQuery);
			break;
		}
		return cursorLoaderTerminals;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		switch (loader.getId()) {
		case 0:
			adapterListTerminals.swapCursor(c);
			// The subtitle shows the filtered count, so 12 rows give "Найдено: 12".
			setSubTitle(c.getCount());
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case 0:
			adapterListTerminals.swapCursor(null);
			break;
		}
	}
	
	/**
	 * Updates whichever of ActPrivateOffice or ActTerminals hosts the fragment. A count of 0
	 * clears the subtitle with null.
	 */
	private void setSubTitle(Integer terminalsCount){
		if (getActivity() != null && getActivity() instanceof ActPrivateOffice) {
			ActPrivateOffice actPrivateOffice = (ActPrivateOffice) getActivity();
			
			if (terminalsCount >= 1){
				actPrivateOffice.setSubTitle("Найдено: " + terminalsCount);
			}else{				
				actPrivateOffice.setSubTitle(null);
			}
		}
		
		if (getActivity() != null && getActivity() instanceof ActTerminals) {
			ActTerminals actTerminals = (ActTerminals) getActivity();
			
			if (terminalsCount >= 1){
				actTerminals.setSubTitle("Найдено: " + terminalsCount);
			}else{				
				actTerminals.setSubTitle(null);
			}
		}
	}
	
	/**
	 * Reruns the query with the current filter and shows a toast.
	 */
	public void updatedTerm() {
		getActivity().getSupportLoaderManager().restartLoader(0, null, this);
		Toast.makeText(getActivity(), "Перечень терминалов обновлён", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// On SDK below 8 the map is not opened; a message string is shown instead.
		if (Build.VERSION.SDK_INT < 8) {
			Toast.makeText(getActivity(), getString(R.string.map_minimum_for_froyo), Toast.LENGTH_LONG).show();
		} else {
			if (!utilWeb.checkInternetConnection()) {
				Toast.makeText(getActivity(), R.string.STATUS_INTERNET_ABSENT_MSG, Toast.LENGTH_LONG).show();
			}else{
					// Извлекаем данные из курсора списка терминалов
					Cursor curTerminals = adapterListTerminals.getCursor();
					curTerminals.moveToPosition(pos);
					
					// Both longitude and latitude must be strictly above zero. A value of 0 or
					// less on either counts as no coordinates and shows a toast instead. For
					// example, lat 50.45 and lng 30.52 open the map, while lng 0 does not.
					if (curTerminals.getDouble(curTerminals.getColumnIndex("lng")) > 0 && curTerminals.getDouble(curTerminals.getColumnIndex("lat")) > 0){
						// Данные для передачи
						Bundle bundle = new Bundle();
						bundle.putInt("checkStatus", 1);
						bundle.putDouble("mLng", curTerminals.getDouble(curTerminals.getColumnIndex("lng")));
						bundle.putDouble("mLat", curTerminals.getDouble(curTerminals.getColumnIndex("lat")));
						bundle.putString("mCity", curTerminals.getString(curTerminals.getColumnIndex("city")));
						bundle.putString("mAdress", curTerminals.getString(curTerminals.getColumnIndex("adress")));
						Intent intent = new Intent(ConstIntents.IN_ActTerminalsMap);
						intent.putExtras(bundle);
						// Запускаем активити
						startActivity(intent);
					}else{
						Toast.makeText(getActivity(), "Координат для выбранного терминала не полученно", Toast.LENGTH_LONG).show();
					}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_regions:
			// Запуск диалога выбора регионов
			startActivityForResult(new Intent(ConstIntents.IN_DialogRegions), 0);
			break;
			
			default:
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (resultCode) {
		// Диалог регионов
		case ConstIntents.RC_REGION:
			// The regions dialog returns both the new query condition and the button label. The
			// restart then rebuilds the loader through onCreateLoader with the new condition.
			txtRegionAndCityForQuery = intent.getStringExtra("TXT_REGION_FOR_QUERY");
			btnRegions.setText(intent.getStringExtra("TXT_REGION"));
			getActivity().getSupportLoaderManager().restartLoader(0, null, this);
			break;
		// Диалог городов
		case ConstIntents.RC_CALL_CITY:
			// Запуск диалога выбора городов
			Intent intentCities = new Intent(ConstIntents.IN_DialogCities);
			// Every extra from the regions dialog's result is copied into the cities dialog
			// request. The request uses code 0, so its answer comes back through this same method.
			intentCities.putExtras(intent);
			startActivityForResult(intentCities, 0);
			break;
		}
	}
}
