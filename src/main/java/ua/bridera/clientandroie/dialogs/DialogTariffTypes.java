/*
 * Shows the tariff types from the tariff_types string array as a list and returns the picked one
 * to the caller. A tap puts the 1-based position under "tariff_type" in the result intent, sets
 * result code RC_TARIFF_TYPES and closes the screen.
 */
package ua.bridera.clientandroie.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;
import ua.bridera.clientandroie.adapters.AdapterArrayListTariffTypes;

public class DialogTariffTypes extends BasicActivity {

	@Override
	protected String getScreenName() {
		return "Выбор типа тарифа";
	}

	@Override
	public void menuInflate(Menu menu) {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.di_list_menu_wallet_card);
		((TextView) findViewById(R.id.dialog_title)).setText("Выберите тариф");
		
		ListView listMenuWalletCard = (ListView) findViewById(R.id.list_menu_wallets_cards);
        //заполнение списков согласно полученным данным
        AdapterArrayListTariffTypes arrayAdapter = new AdapterArrayListTariffTypes(this, 0, this.getResources().getStringArray(R.array.tariff_types));
        listMenuWalletCard.setAdapter(arrayAdapter);
        //обработка нажатий 
        listMenuWalletCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				Bundle bundle = new Bundle();
				// The first item becomes 1, the second 2 and so on, so 0 is never returned as a
				// type.
				bundle.putInt("tariff_type", (position+1));
		        Intent intent = new Intent();
		        intent.putExtras(bundle);
		        // The constant is used as the result code itself rather than RESULT_OK, so the
		        // caller has to compare resultCode against it.
		        setResult(ConstIntents.RC_TARIFF_TYPES, intent);
		        finish();
			}
        });
	}

}
