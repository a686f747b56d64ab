/*
 * Shows a searchable, category-filtered list of services and starts a payment or a submenu when a
 * row is tapped. The filter state lives in fields of the shared App object, so it outlives this
 * view. searchText and whereFromSearch come from the search box, and whereFromCategories and
 * txtCategory come from the category dialog. listServicesData joins them into whereServices and
 * restarts loader 13, and onCreateLoader passes that clause to CursorLoaderServices. The finished
 * cursor fills the adapter, the empty-view text and the host subtitle.
 */
package ua.bridera.clientandroie.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ua.bridera.clientandroie.App;
import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPrivateOffice;
import ua.bridera.clientandroie.adapters.AdapterListServices;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderServices;
import ua.bridera.clientandroie.services.DownloadServiceImages;
import ua.bridera.clientandroie.utils.Util;
import ua.bridera.clientandroie.utils.UtilPref;

public class FrServices extends FrBasic implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher, LoaderManager.LoaderCallbacks<Cursor> {
	
	private Util util;
	private App app;
	private EditText edtSearch;
	private ImageButton btnClearSearch;
	private Button btnCategories;
	private TextView txtEmpty;
	private AdapterListServices adapterListServices;
	
	@Override
	protected String getScreenName() {
		return "\u041f\u0435\u0440\u0435\u0447\u0435\u043d\u044c \u0441\u0435\u0440\u0432\u0438\u0441\u043e\u0432";
	}
	
	@Override
	protected String getTitleName() {
		return "\u0421\u043f\u0438\u0441\u043e\u043a \u0443\u0441\u043b\u0443\u0433";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.setCurrentScreenAndTitleName();
		
		View v = inflater.inflate(R.layout.fr_services, container, false);
		
		app = (App) getActivity().getApplication();
		
		util = new Util(getActivity());
		
		btnClearSearch = (ImageButton) v.findViewById(R.id.clear_search);
		btnClearSearch.setOnClickListener(this);
		// Starts hidden; the restore below and afterTextChanged show it once the box has text.
		btnClearSearch.setVisibility(View.GONE);
		
		edtSearch = (EditText) v.findViewById(R.id.search);
		// The watcher is attached before the saved text is restored, so the setText below fires
		// afterTextChanged. When searchText is stored lowercased, as this class stores it, the
		// guard there skips a second reload.
		edtSearch.addTextChangedListener(this);
		
		btnCategories = (Button) v.findViewById(R.id.categories);
		btnCategories.setOnClickListener(this);
		
		LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.ll_empty);
		ListView lvServices = (ListView) v.findViewById(R.id.list_services);
		txtEmpty = (TextView) v.findViewById(R.id.empty);
		
		lvServices.setOnItemClickListener(this);
		
		if (!app.searchText.equals("")) {
			
			edtSearch.setText(app.searchText, TextView.BufferType.EDITABLE);
			edtSearch.setSelection(edtSearch.getText().length());
			
			if (edtSearch.getText().toString().length() > 0) {
				btnClearSearch.setVisibility(View.VISIBLE);
			} else {
				btnClearSearch.setVisibility(View.GONE);
			}
		}
		// Stored lowercased so that afterTextChanged compares like with like.
		app.searchText = edtSearch.getText().toString().toLowerCase();
		
		// If either category field is empty, both fields are reset together: a clause for services
		// whose parent menu is marked Template = Category, and its fixed label.
		if (app.whereFromCategories.equals("") || app.txtCategory.equals("")) {
			
			app.whereFromCategories = "parent_id in (select s.menu_id from services s where s.name_property='Template' and s.value='Category')";
			app.txtCategory = "\u0412\u0441\u0435 \u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u0438";
		}
		
		// Reused when the fragment instance outlives its view, so onCreateView does not build a
		// new adapter each time.
		if (adapterListServices == null) {
			adapterListServices = new AdapterListServices(getActivity());
		}
		btnCategories.setText(app.txtCategory);
		lvServices.setAdapter(adapterListServices);
		lvServices.setEmptyView(linearLayout);
		
		listServicesData();
		
		return v;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		
		Loader<Cursor> loader = null;
		
		switch (id) {
			case 13:
				// whereServices is read only when the loader is created, so listServicesData sets
				// it before each restart.
				loader = new CursorLoaderServices(getActivity(), app.whereServices);
				break;
		}
		
		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cur) {
		
		switch (cursorLoader.getId()) {
			case 13:
				adapterListServices.swapCursor(cur);
				int serviceCounter = cur.getCount();
				
				// The empty-view text shows one message when rows exist and another when there are
				// none.
				txtEmpty.setText(serviceCounter >= 1 ? "\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430 \u2026"
						: "\u0421\u0435\u0440\u0432\u0438\u0441\u0430 \u0443\u0434\u043e\u0432\u043b\u0435\u0442\u0432\u043e\u0440\u044f\u044e\u0449\u0435\u0433\u043e \u0443\u0441\u043b\u043e\u0432\u0438\u044f\u043c \u043f\u043e\u0438\u0441\u043a\u0430 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u043e");
				setSubTitle(serviceCounter);
				
				if (app.needImagesLoad) {
					
					// The flag is cleared before the service starts, so the image request is sent
					// once until something sets the flag again.
					app.needImagesLoad = false;
					
					Intent intentGetNeedImages = new Intent(getActivity(), DownloadServiceImages.class);
					intentGetNeedImages.putExtra("EVENT", ConstIntents.BC_EVENT_GET_NEED_IMAGES);
					getActivity().startService(intentGetNeedImages);
				}
				break;
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		
		switch (cursorLoader.getId()) {
			case 13:
				adapterListServices.swapCursor(null);
				break;
		}
	}
	
	private void setSubTitle(Integer serviceCounter) {
		
		if (getActivity() == null) {
			return;
		}
		
		if (getActivity() instanceof ActPrivateOffice) {
			
			ActPrivateOffice actPrivateOffice = (ActPrivateOffice) getActivity();
			
			// For example, 12 rows puts the label with 12 appended in the subtitle; 0 rows clears
			// it with null.
			if (serviceCounter >= 1) {
				actPrivateOffice.setSubTitle("\u043d\u0430\u0439\u0434\u0435\u043d\u043e: " + serviceCounter);
			} else {
				actPrivateOffice.setSubTitle(null);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
		Cursor curServices = adapterListServices.getCursor();
		curServices.moveToPosition(pos);
		
		String shortNameTemp = curServices.getString(curServices.getColumnIndex("short_name"));
		String serviceTemplate = curServices.getString(curServices.getColumnIndex("template"));
		
		// Submenu rows open a nested list keyed by menu_id instead of paying.
		if (serviceTemplate.equals("Submenu")) {
			
			Bundle bundle = new Bundle();
			bundle.putString("menuId", curServices.getString(curServices.getColumnIndex("menu_id")));
			
			Intent intent = new Intent(ConstIntents.IN_ActServicesSub);
			intent.putExtras(bundle);
			startActivity(intent);
			
		} else {
			
			// A null service_id means no payment can start; the message is shown and also saved to
			// history through UtilPref.
			if (curServices.getString(curServices.getColumnIndex("service_id")) == null) {
				
				Toast.makeText(getActivity(), getString(R.string.pay_temporarily_unavailable), Toast.LENGTH_LONG).show();
				
				UtilPref utilPref = new UtilPref(getActivity());
				utilPref.setHistory(getString(R.string.pay_temporarily_unavailable));
				
			} else {
				
				// Only the GenericPayment, OblEnergo and GenericCommunal templates, or the
				// bank-transfer short name, start an in-app payment with menu_id, parent_id, the
				// short name and 2. Any other template gets the web-only message and a history
				// entry.
				if (serviceTemplate.equals("GenericPayment") || serviceTemplate.equals("OblEnergo") || serviceTemplate.equals("GenericCommunal") || shortNameTemp.equals("bank-transfer")) {
					util.startPaymentInsertLightest(curServices.getString(curServices.getColumnIndex("menu_id")),
							curServices.getString(curServices.getColumnIndex("parent_id")), shortNameTemp, 2);
				} else {
					
					Toast.makeText(getActivity(), getString(R.string.pay_only_on_the_web), Toast.LENGTH_LONG).show();
					
					UtilPref utilPref = new UtilPref(getActivity());
					utilPref.setHistory(getString(R.string.pay_only_on_the_web));
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			case R.id.clear_search:
				// Setting the text fires afterTextChanged, which rebuilds the search clause and
				// reloads the list.
				edtSearch.setText("", TextView.BufferType.EDITABLE);
				btnClearSearch.setVisibility(View.GONE);
				break;
			
			case R.id.categories:
				startActivityForResult(new Intent(ConstIntents.IN_DialogCategories), 0);
				break;
			
			default:
				break;
		}
	}
	
	public void makeQR() {
		// This uses request code 0, the same as the category dialog; onActivityResult tells the
		// two apart only by result code.
		startActivityForResult(new Intent(ConstIntents.IN_ActScanQR), 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		switch (resultCode) {
			case 1:
				// Result code 1 carries the new category clause and label; both replace the stored
				// values, then the list reloads with the new filter.
				app.whereFromCategories = intent.getStringExtra("WHERE_FROM_CATEGORIES");
				app.txtCategory = intent.getStringExtra("CATEGORY");
				btnCategories.setText(app.txtCategory);
				listServicesData();
				break;
				
			// QR scanner
			case ConstIntents.RC_SCANED_QR:
				Util util = new Util(getActivity());
				util.startPaymentInsertAfterQR(intent, getActivity());
				break;
		}
	}
	
	public void updated() {
		// Reloads with the current whereServices without rebuilding it.
		getActivity().getSupportLoaderManager().restartLoader(13, null, this);
		Toast.makeText(getActivity(), "\u041f\u0440\u043e\u0444\u0438\u043b\u044c \u043e\u0431\u043d\u043e\u0432\u043b\u0451\u043d", Toast.LENGTH_SHORT).show();
	}
	
	private void listServicesData() {
		
		// For example, a search clause "caption_s like '%gas%'" plus the category clause gives
		// "caption_s like '%gas%' and parent_id in (...)"; a null or empty search clause leaves
		// the category clause alone.
		app.whereServices = (app.whereFromSearch != null && !app.whereFromSearch.equals("")) ? app.whereFromSearch + " and " + app.whereFromCategories
				: app.whereFromCategories;
		
		getActivity().getSupportLoaderManager().restartLoader(13, null, this);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
		// Reloads only when the lowercased text differs from searchText, so setting the same text
		// again does nothing. For example, typing O'Neil builds caption_s like '%o''neil%'.
		if (!app.searchText.equals(s.toString().toLowerCase())) {
			
			// Quotes are doubled so the search text stays a literal
			app.whereFromSearch = "caption_s like '%" + s.toString().toLowerCase().replace("'", "''") + "%'";
			
			if (s.toString().length() > 0) {
				btnClearSearch.setVisibility(View.VISIBLE);
			} else {
				btnClearSearch.setVisibility(View.GONE);
			}
			
			listServicesData();
		}
		
		// Stored after the check, so the next call compares against this text.
		app.searchText = s.toString().toLowerCase();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
