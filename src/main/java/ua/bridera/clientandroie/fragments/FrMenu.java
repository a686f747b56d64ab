/*
 * Builds the navigation menu view. List rows come from a string-array resource, and the adapter
 * gets this fragment as its InterfaceExtra, so row extras call back into makeExtraMyLocation,
 * makeExtraLastOperation and makeExtraQR. Row taps and the settings button go to ActPrivateOffice
 * as menu item numbers. The support button opens the support dialog. A scanned QR result is handed
 * to Util to start a payment.
 */
package ua.bridera.clientandroie.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPrivateOffice;
import ua.bridera.clientandroie.activities.BasicActivity;
import ua.bridera.clientandroie.adapters.AdapterArrayListMenu;
import ua.bridera.clientandroie.utils.InterfaceExtra;
import ua.bridera.clientandroie.utils.Util;

public class FrMenu extends SherlockFragment implements AdapterView.OnItemClickListener, View.OnClickListener, InterfaceExtra {
	
	private ListView lvMenu;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fr_main_menu, container, false);
		
		// Festive logo until the cut-off time
		if (System.currentTimeMillis()/1000 <= 1358208000) {
			((ImageView) v.findViewById(R.id.img_logo)).setImageResource(R.drawable.ic_launcher_light_santa);
		}
		
		ImageButton btnSettings = (ImageButton) v.findViewById(R.id.btn_settings);
		btnSettings.setOnClickListener(this);
		
		ImageButton btnSupport = (ImageButton) v.findViewById(R.id.btn_support);
		btnSupport.setOnClickListener(this);
		
		lvMenu = (ListView) v.findViewById(R.id.lv_menu);
		lvMenu.setOnItemClickListener(this);
		
		fillMenu();
		
		return v;
	}
	
	public void fillMenu() {
		// Reads the array again on each call, so calling it rebuilds the rows; it needs lvMenu,
		// which onCreateView sets before calling it.
		AdapterArrayListMenu arrayAdapter = new AdapterArrayListMenu(getActivity(), 0, getResources().getStringArray(R.array.menu_items), this);
		
		lvMenu.setAdapter(arrayAdapter);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		
		// Menu item numbers start at 1, so list row 0 becomes item 1 and row 3 becomes item 4.
		switchFragment(pos + 1);
	}
	
	private void switchFragment(int pos) {
		
		if (getActivity() == null)
			return;
		
		// Menu changes are ignored under any host other than ActPrivateOffice.
		if (getActivity() instanceof ActPrivateOffice) {
			ActPrivateOffice actPrivateOffice = (ActPrivateOffice) getActivity();
			actPrivateOffice.setMenuItem(pos);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.btn_support:
				
				Bundle bundle = new Bundle();
				// The support dialog is always started with a MAX_ID extra of "0".
				bundle.putString("MAX_ID", "0");
				
				Intent intent = new Intent(ConstIntents.IN_DialogSupport);
				intent.putExtras(bundle);
				startActivity(intent);
				
				break;
			case R.id.btn_settings:
				// Settings selects menu item 7 directly, without the row offset used by
				// onItemClick.
				switchFragment(7);
				break;
			
			default:
				break;
		}
	}
	
	@Override
	public void makeExtraMyLocation() {
		// Assumes the host is a BasicActivity; any other host fails this cast.
		BasicActivity basicActivity = (BasicActivity) getActivity();
		basicActivity.showMyLocation();
	}
	
	@Override
	public void makeExtraLastOperation() {
		Util util = new Util(getActivity());
		util.startReportHistoryAndUpdate();
	}
	
	@Override
	public void makeExtraQR() {
		startActivityForResult(new Intent(ConstIntents.IN_ActScanQR), 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// Only the result code is checked, so any request that returns RC_SCANED_QR is treated as
		// a scan, and its intent passes the scan data on to Util.
		switch (resultCode) {
		
		// QR scanner
			case ConstIntents.RC_SCANED_QR:
				Util util = new Util(getActivity());
				util.startPaymentInsertAfterQR(intent, getActivity());
				break;
		}
	}
}
