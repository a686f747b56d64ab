/*
 * Displays the public contract text stored in the local database, rendering its HTML markup and
 * making any links inside it tappable.
 */
package ua.bridera.clientandroie.dialogs;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;
import ua.bridera.clientandroie.utils.UtilDb;

public class DialogRegistrationContract extends BasicActivity {

    @Override
    protected String getScreenName() {
        return "Контракт";
    }

    @Override
    public void menuInflate(Menu menu) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.di_registration_contract);

        TextView dialogTitle = (TextView) findViewById(R.id.dialog_title);
        dialogTitle.setText("Публичный договор");

        UtilDb utilDb = new UtilDb(this);

        TextView txt_contract = (TextView) findViewById(R.id.txt_contract);
        // Html.fromHtml turns the stored markup into styled text; the LinkMovementMethod set next
        // is what lets taps on those links open them.
        txt_contract.setText(Html.fromHtml(utilDb.getContract()), TextView.BufferType.NORMAL);
        txt_contract.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
