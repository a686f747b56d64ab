/*
 * Shows a static about-and-tariffs screen whose only action is that OK closes it; no result is set
 * for the caller.
 */
package ua.bridera.clientandroie.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;

public class DialogInfo extends BasicActivity {

    @Override
    protected String getScreenName() {
        return "О системе";
    }

    @Override
    public void menuInflate(Menu menu) {/** don`t need menu */}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything on the screen apart from the title comes from this layout resource.
        setContentView(R.layout.di_registration_info);
        ((TextView) findViewById(R.id.dialog_title)).setText("О системе и тарифы");
        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                finish();
            }
        });
    }
}
