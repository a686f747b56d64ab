/*
 * Lists support options and performs the one the user taps. The rows come from
 * CursorLoaderSupport, created with the MAX_ID extra under loader id 16 and swapped into
 * AdapterListSupport. A tap reads the row's _id and maps ids 1 to 6 to an email, a phone call, the
 * store page or one of two other screens. The dialog finishes after every tap, whatever the id.
 */
package ua.bridera.clientandroie.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import ua.bridera.clientandroie.adapters.AdapterListSupport;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderSupport;
import ua.bridera.clientandroie.utils.UtilWeb;

/**
 * Dialog, that allows user select support method
 */
public class DialogSupport extends BasicActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Overwritten in onCreate from the MAX_ID extra before the loader is started, so the loader
     * receives the intent's value.
     */
    private String maxId = "0";
    private AdapterListSupport adapterListSupport;

    @Override
    protected String getScreenName() {
        return "Обратная связь";
    }

    @Override
    public void menuInflate(Menu menu) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.di_list_support);

        TextView dialogTitle = (TextView) findViewById(R.id.dialog_title);
        dialogTitle.setText("Обратная связь");

        maxId = getIntent().getExtras().getString("MAX_ID");

        ListView listView = (ListView) findViewById(R.id.list_support);

        adapterListSupport = new AdapterListSupport(this);

        listView.setAdapter(adapterListSupport);

        getSupportLoaderManager().restartLoader(16, null, this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The action depends on the row's _id, not on its position, so reordering rows in
                // the cursor does not change what a row does.
                Cursor cur = adapterListSupport.getCursor();   // передвигаем курсор
                cur.moveToPosition(pos);
                Integer id = cur.getInt(cur.getColumnIndex("_id"));

                // Ids outside 1 to 6 do nothing except close the dialog.
                if (id == 1) {
                    (new UtilWeb(DialogSupport.this)).sendEmail(DialogSupport.this, "support@mail.example");
                } else if (id == 2) {
                    (new UtilWeb(DialogSupport.this)).sendEmail(DialogSupport.this, "helpdesk@mail.example");
                } else if (id == 3) {
                    // A false return from util.call means no call was placed, and the user is told
                    // the device cannot make calls.
                    if (!util.call("0440000000"))
                        Toast.makeText(DialogSupport.this, "Данное устройство не может совершать звонки", Toast.LENGTH_SHORT).show();
                } else if (id == 4) {
                    // The rating flag is cleared before the store is tried, so it stays cleared
                    // even when no store app is found.
                    utilPref.setRatingNeed(false);
                    try {
                        // A market URI opens the app's page in whichever store app handles it; if
                        // none does, startActivity throws ActivityNotFoundException, caught below.
                        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=ua.bridera.clientandroie")));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(DialogSupport.this, "Не найдено приложение магазина", Toast.LENGTH_LONG).show();
                    }
                } else if (id == 5) {
                    // Both screens are started by the intent action constants rather than by
                    // class.
                    startActivity(new Intent(ConstIntents.IN_DialogInfo));
                } else if (id == 6) {
                    startActivity(new Intent(ConstIntents.IN_DialogNew));
                }

                // Finishing here closes the dialog even while the started email, call or store
                // activity is in front.
                finish();
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoaderSupport cur = null;
        switch (id) {
            case 16:
                cur = new CursorLoaderSupport(DialogSupport.this, maxId);
                break;
            default:
                break;
        }
        return cur;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        switch (loader.getId()) {
            case 16:
                // Set the new data in the adapter.
                adapterListSupport.swapCursor(c);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        switch (arg0.getId()) {
            case 16:
                // Delete old data from the adapter.
                adapterListSupport.swapCursor(null);
                break;
            default:
                break;
        }
    }
}
