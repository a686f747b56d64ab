/*
 * Lists the ways to withdraw money from a wallet and reports the chosen one to the caller.
 * CursorLoaderWithdraw loads the rows under loader id 6 into AdapterListWithDraw. On a tap, the
 * row's service_id, template and short name decide the outcome: a null service_id shows a
 * "temporarily unavailable" message and an empty one returns RC_OPEN_SERVICES. A GenericPayment
 * template or a bank-transfer short name returns RC_WITHDRAW with the row's menu id, parent id,
 * short name and template, and anything else shows a web-only message. Every tap closes the
 * dialog.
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
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;
import ua.bridera.clientandroie.adapters.AdapterListWithDraw;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderWithdraw;
import ua.bridera.clientandroie.utils.UtilPref;

//Диалог выбора способа вывода денег с кошелька
public class DialogWithdraw extends BasicActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.di_list_withdraw);
		((TextView) findViewById(R.id.dialog_title)).setText("Вывод денег");
        
        ListView mList = (ListView) findViewById(R.id.list_withdraw);
        adapterListWithdraw = new AdapterListWithDraw(this);
        mList.setAdapter(adapterListWithdraw);
        // restartLoader discards any earlier load under id 6, so the list is queried afresh each
        // time the dialog is created; the id must match the cases in the three loader callbacks.
        getSupportLoaderManager().restartLoader(6, null, this);
        
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int pos, long id) {
				
				// Reads the tapped row by moving the adapter's current cursor to the list
				// position.
				Cursor curWithdraw = adapterListWithdraw.getCursor(); curWithdraw.moveToPosition(pos);
				String idTemplateMenuId = curWithdraw.getString(curWithdraw.getColumnIndex("menu_id"));
				String idTemplateParentId = curWithdraw.getString(curWithdraw.getColumnIndex("parent_id"));
				String shortName = curWithdraw.getString(curWithdraw.getColumnIndex("short_name"));
				String serviceTemplate = curWithdraw.getString(curWithdraw.getColumnIndex("template"));
				
				
				if(curWithdraw.getString(curWithdraw.getColumnIndex("service_id")) == null){
					Toast.makeText(DialogWithdraw.this, getString(R.string.pay_temporarily_unavailable), Toast.LENGTH_LONG).show();
					// Besides the toast, the message is kept in history through utilPref.
					utilPref.setHistory(getString(R.string.pay_temporarily_unavailable));
				} else if(curWithdraw.getString(curWithdraw.getColumnIndex("service_id")).equals("")){
					Intent intent = new Intent();
					setResult(ConstIntents.RC_OPEN_SERVICES, intent);
				} else if (serviceTemplate.equals("GenericPayment") || shortName.toLowerCase().equals("bank-transfer")){
					Bundle bundle = new Bundle();
					bundle.putString("ID_TEMPLATE_MENU_ID", idTemplateMenuId);
					bundle.putString("ID_TEMPLATE_PARENT_ID", idTemplateParentId);
					bundle.putString("SHORT_NAME", shortName);
					bundle.putString("serviceTemplate", serviceTemplate);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(ConstIntents.RC_WITHDRAW, intent);
				} else {
					Toast.makeText(DialogWithdraw.this, getString(R.string.pay_only_on_the_web), Toast.LENGTH_LONG).show();
					new UtilPref(DialogWithdraw.this).setHistory(getString(R.string.pay_only_on_the_web));
				}
				
				// Runs in every branch, including those that set no result, where the caller gets
				// the default canceled result.
				finish();
			}
		});
	}
	@Override
	protected String getScreenName() {
		return "Выбор способа вывода денег с кошелька";
	}
	@Override
	public void menuInflate(Menu menu) { }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		  switch (id){
		  case 6: //список способов вывода
			  loader = new CursorLoaderWithdraw(this);
			  break;
		  }
		// Stays null for any id other than 6.
		return loader;
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case 6: //список способов вывода
			adapterListWithdraw.swapCursor(cursor);
			 break;
		}
		
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		 switch (loader.getId()){
		  case 6: //список способов вывода
			  // Drops the adapter's reference to the cursor before the loader closes it.
			  adapterListWithdraw.swapCursor(null);
			  break;
		 }
		
	}
	
	private AdapterListWithDraw adapterListWithdraw;
}
