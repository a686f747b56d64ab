/*
 * Shows the wallet actions from menu_wallet_ru and returns the zero-based index of the tapped
 * action together with the wallet position it was started with, then closes. Both go back under
 * RC_WALLETS_MENU, and the caller reads them by result code rather than by RESULT_OK.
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
import ua.bridera.clientandroie.adapters.AdapterArrayListMenuWallets;

public class DialogMenuWallets extends BasicActivity {
    @Override
    protected String getScreenName() {
        return "Выбор из меню кошелька";
    }

    @Override
    public void menuInflate(Menu menu) {/** don`t need menu */}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.di_list_menu_wallet_card);
        ((TextView) findViewById(R.id.dialog_title)).setText("Выберите действие");
        // The key is POS_WALLET both here and in the result, and a missing extra gives 1.
        final int posWallets = getIntent().getIntExtra("POS_WALLET", 1);
        ListView listView = (ListView) findViewById(R.id.list_menu_wallets_cards);

        AdapterArrayListMenuWallets arrayAdapter = new AdapterArrayListMenuWallets(
                this, 2, getResources().getStringArray(R.array.menu_wallet_ru));
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, final int pos, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("POS_WALLET", posWallets);
                // Zero-based, so tapping the second action sends 1.
                bundle.putInt("POS_MENU", pos);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(ConstIntents.RC_WALLETS_MENU, intent);
                finish();
            }
        });
    }
}
