/*
 * Lists the menu_items string array and returns the tapped row as the choice of main screen,
 * closing right after the tap. The result carries only POS_MENU, under the RC_MENU_FIRST_FR result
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
import ua.bridera.clientandroie.adapters.AdapterArrayListMenuFirstFragment;

public class DialogFirstFragment extends BasicActivity {
    @Override
    protected String getScreenName() {
        return "Выбор главного фрагмента";
    }

    @Override
    public void menuInflate(Menu menu) {/** don`t need menu */}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.di_list_menu_first_fragment);
        ((TextView) findViewById(R.id.dialog_title)).setText("Выберите главный экран");
        ListView listView = (ListView) findViewById(R.id.list_menu_first_fragment);

        AdapterArrayListMenuFirstFragment arrayAdapter = new AdapterArrayListMenuFirstFragment(
                this, 0, getResources().getStringArray(R.array.menu_items));
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, final int pos, long id) {
                Bundle bundle = new Bundle();
                // Stored one-based, so tapping the first row sends 1 and tapping the third sends
                // 3.
                bundle.putInt("POS_MENU", pos+1);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // The caller tells this reply apart by the result code, not by RESULT_OK.
                setResult(ConstIntents.RC_MENU_FIRST_FR, intent);
                finish();
            }
        });
    }
}
