/*
 * Shows the card actions from menu_cards_ru and returns the tapped action's index along with the
 * card position the caller passed, then closes. Both values go back under the RC_CARDS_MENU result
 * code.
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

public class DialogMenuCards extends BasicActivity {
    @Override
    protected String getScreenName() {
        return "Выбор из меню карточек";
    }

    @Override
    public void menuInflate(Menu menu) {/** don`t need menu */}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.di_list_menu_wallet_card);
        ((TextView) findViewById(R.id.dialog_title)).setText("Выберите действие");
        // Defaults to 1 when the caller gives no position; the value is only echoed back.
        final int posCard = getIntent().getIntExtra("POS_CARD", 1);
        ListView listView = (ListView) findViewById(R.id.list_menu_wallets_cards);

        AdapterArrayListMenuWallets arrayAdapter = new AdapterArrayListMenuWallets(
                this, 3, getResources().getStringArray(R.array.menu_cards_ru));
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, final int pos, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("POS_CARD", posCard);
                // The index is zero-based here, unlike the main-screen chooser, so the first
                // action sends 0.
                bundle.putInt("POS_MENU", pos);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(ConstIntents.RC_CARDS_MENU, intent);
                finish();
            }
        });
    }
}
