/*
 * Shows the action list for one template and returns the tapped action's index, the template
 * position and the editability flag it was started with. Which string array is listed depends on
 * IS_ACTIVE_AND_EDITABLE, so the same index can stand for different actions.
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

public class DialogMenuTemplate extends BasicActivity {
    /**
     * Template position from the intent, 1 when absent, returned unchanged in the result.
     */
    private int pos_template;

    @Override
    protected String getScreenName() {
        return "Выбор из меню шаблонов";
    }

    @Override
    public void menuInflate(Menu menu) {/** don`t need menu */}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.di_list_menu_wallet_card);
        ((TextView) findViewById(R.id.dialog_title)).setText("Выберите действие");
        pos_template = getIntent().getIntExtra("POS_TEMPLATE", 1);
        final boolean isActiveAndEditable = getIntent().getBooleanExtra("IS_ACTIVE_AND_EDITABLE", false);
        ListView listView = (ListView) findViewById(R.id.list_menu_wallets_cards);

        int selector = R.array.menu_template_light_ru;
        // An active, editable template gets menu_template_ru; any other, including one started
        // without the flag, gets menu_template_light_ru.
        if (isActiveAndEditable) selector = R.array.menu_template_ru;
        AdapterArrayListMenuWallets arrayAdapter = new AdapterArrayListMenuWallets(
                this, 1, getResources().getStringArray(selector));
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, final int pos, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("POS_TEMPLATE", pos_template);
                bundle.putInt("POS_MENU", pos);
                // The flag is returned so the caller can tell which array POS_MENU indexes; pos 0
                // is the first entry of whichever array was shown.
                bundle.putBoolean("IS_ACTIVE_AND_EDITABLE", isActiveAndEditable);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(ConstIntents.RC_TEMPLATES_MENU, intent);
                finish();
            }
        });
    }
}
