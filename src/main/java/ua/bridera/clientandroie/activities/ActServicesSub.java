/*
 * Lists the services under the menu id passed in the intent, loading them through loader 14 and
 * showing their count in the subtitle. Tapping a row reads its template column: "Submenu" rows
 * open this same screen for the row's menu id, which lets menus nest to any depth. Other rows
 * start a payment through util only for certain templates or for the "bank-transfer" short name.
 * For any other row, a toast explains why no payment is possible, and the same text is stored
 * through UtilPref. updated() reruns the query.
 */
package ua.bridera.clientandroie.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.adapters.AdapterListServices;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderServicesSub;
import ua.bridera.clientandroie.utils.UtilPref;

public class ActServicesSub extends BasicActivity implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    private ActionBar bar;
    private AdapterListServices adapterListServices;
    /**
     * Read by onCreateLoader, so it is assigned before the loader is started in onCreate.
     */
    private String menuId;

    @Override
    protected String getScreenName() {
        return "Перечень сервисов (...)";
    }

    @Override
    protected void menuInflate(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.m_ex, menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_services_sub);
        bar = getSupportActionBar();
        bar.setTitle("Список услуг");
        bar.setSubtitle("Найдено, шт.: " + "0");
        bar.setDisplayHomeAsUpEnabled(true);
        ListView lvServices = (ListView) findViewById(R.id.list_services);
        lvServices.setOnItemClickListener(this);
        menuId = getIntent().getExtras().getString("menuId");
        // The adapter starts without a cursor and receives one in onLoadFinished.
        adapterListServices = new AdapterListServices(this);
        lvServices.setAdapter(adapterListServices);
        // restartLoader runs a new query on each onCreate instead of reusing an earlier result.
        getSupportLoaderManager().restartLoader(14, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ids other than 14 get null; only 14 is started here.
        CursorLoaderServicesSub cursorLoader = null;
        switch (id) {
            case 14:
                cursorLoader = new CursorLoaderServicesSub(this, menuId);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 14:
                adapterListServices.swapCursor(cursor);
                bar.setSubtitle("Найдено, шт.: " + cursor.getCount());
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 14:
                adapterListServices.swapCursor(null);
                break;
        }
    }

    @Override
    public void updated() {
        // Reruns the query with the same menuId so refreshed rows replace the old ones.
        getSupportLoaderManager().restartLoader(14, null, this);
        Toast.makeText(this, "Перечень сервисов обновлён", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The list position equals the cursor row, so the tapped row's columns can be read from
        // the adapter's own cursor.
        Cursor curServices = adapterListServices.getCursor();
        curServices.moveToPosition(pos);
        String shortNameTemp = curServices.getString(curServices.getColumnIndex("short_name"));
        String serviceTemplate = curServices.getString(curServices.getColumnIndex("template"));
        if (serviceTemplate.equals("Submenu")) {
            Bundle bundle = new Bundle();
            bundle.putString("menuId", curServices.getString(curServices.getColumnIndex("menu_id")));
            // The child screen is opened by action, with the row's menu_id as its "menuId" extra,
            // the same key onCreate reads.
            Intent intent = new Intent(ConstIntents.IN_ActServicesSub);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // A row with no service_id cannot be paid; the message is shown and also recorded
            // through UtilPref.
            if (curServices.getString(curServices.getColumnIndex("service_id")) == null) {
                Toast.makeText(this, getString(R.string.pay_temporarily_unavailable), Toast.LENGTH_LONG).show();
                new UtilPref(this).setHistory(getString(R.string.pay_temporarily_unavailable));
            } else {
                // Only these three templates, or the "bank-transfer" short name whatever its
                // template, can be paid in the app; any other template falls through to the
                // web-only message.
                if (serviceTemplate.equals("GenericPayment")
                        || serviceTemplate.equals("OblEnergo")
                        || serviceTemplate.equals("GenericCommunal")
                        || shortNameTemp.equals("bank-transfer")) {
                    // Passes the row's menu_id, parent_id and short_name, with the fixed value 2.
                    util.startPaymentInsertLightest(
                            curServices.getString(curServices.getColumnIndex("menu_id")),
                            curServices.getString(curServices.getColumnIndex("parent_id")),
                            shortNameTemp, 2);
                } else {
                    Toast.makeText(this, getString(R.string.pay_only_on_the_web), Toast.LENGTH_LONG).show();
                    new UtilPref(this).setHistory(getString(R.string.pay_only_on_the_web));
                }
            }
        }
    }
}
