/*
 * Shows a list of regions and returns the user's choice to the calling activity through setResult.
 * The list is backed by a cursor from CursorLoaderRegions, delivered through the loader callbacks
 * under id 1 and swapped into AdapterListRegions. A tap on position 0 or 1 returns fixed values
 * under result code RC_REGION, with both a query condition and a display label. Any other position
 * reads the label from the cursor row at that position and returns it under RC_CALL_CITY. The
 * activity finishes after every tap.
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

import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.BasicActivity;
import ua.bridera.clientandroie.adapters.AdapterListRegions;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderRegions;

/**
 * Dialog for selecting region
 */
public class DialogRegions extends BasicActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onCreate before the loader is started, so the loader callbacks always have an
     * adapter to swap cursors into.
     */
    private AdapterListRegions adapterListRegions;

    @Override
    protected String getScreenName() {
        return "Выбор области/города";
    }

    @Override
    public void menuInflate(Menu menu) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.di_list_regions);

        TextView dialogTitle = (TextView) findViewById(R.id.dialog_title);
        dialogTitle.setText("Выберите область/город");

        ListView list_regions = (ListView) findViewById(R.id.list_regions);

        adapterListRegions = new AdapterListRegions(this);

        list_regions.setAdapter(adapterListRegions);

        // restartLoader with id 1 discards any earlier loader of that id and builds a new one
        // through onCreateLoader; the same id is matched in onLoadFinished and onLoaderReset.
        getSupportLoaderManager().restartLoader(1, null, this);

        list_regions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The list position is used directly as the cursor position; the first two rows
                // get hard-coded results instead of values read from the cursor.
                if (pos == 0) {
                    // Vsya Ukraina
                    Bundle bundle = new Bundle();
                    // TXT_REGION_FOR_QUERY carries a SQL-style condition text for the caller, here
                    // one that matches any row with a region set.
                    bundle.putString("TXT_REGION_FOR_QUERY", "region is not null");
                    bundle.putString("TXT_REGION", "Вся Украина");
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(ConstIntents.RC_REGION, intent);
                } else if (pos == 1) {
                    // Stolicha
                    Bundle bundle = new Bundle();
                    bundle.putString("TXT_REGION_FOR_QUERY", "region=\"г. Киев\"");
                    bundle.putString("TXT_REGION", "г. Киев");
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(ConstIntents.RC_REGION, intent);
                } else {
                    // For the remaining rows only TXT_REGION is sent, taken from the
                    // regions_selected column; the caller tells this case apart by the
                    // RC_CALL_CITY result code.
                    Cursor cur = adapterListRegions.getCursor();   // передвигаем курсор
                    cur.moveToPosition(pos);
                    Bundle bundle = new Bundle();
                    bundle.putString("TXT_REGION", cur.getString(cur.getColumnIndex("regions_selected")));
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(ConstIntents.RC_CALL_CITY, intent);
                }
                // setResult has been called in every branch before this point, so the caller
                // receives the chosen result when the activity closes.
                finish();
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than 1 yields null, so no loader is created for it.
        CursorLoaderRegions cur = null;
        switch (id) {
            // Список регионов
            case 1:
                cur = new CursorLoaderRegions(DialogRegions.this);
                break;
            default:
                break;
        }
        return cur;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        switch (loader.getId()) {
            case 1:
                // Set the new data in the adapter.
                adapterListRegions.swapCursor(c);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        switch (arg0.getId()) {
            case 1:
                // Delete old data from the adapter.
                adapterListRegions.swapCursor(null);
                break;
            default:
                break;
        }
    }
}
