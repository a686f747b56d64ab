/*
 * Shows one wallet's transactions for one calendar month and lets the user step the month back,
 * forward up to the current month, or long-press to jump back to the current month. Every month
 * change goes through setCurrentDate, which updates the labels and calls onWalletHistory. That
 * call builds the "MM.yyyy" key, installs a fresh adapter and restarts loader 11, whose result
 * onLoadFinished puts in the list and counts in the subtitle. The Show button and updated()
 * instead ask DownloadService to fetch that month, sending its first day as "01.MM.yyyy".
 */
package ua.bridera.clientandroie.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import java.util.Calendar;

import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.adapters.AdapterListWalletHistory;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderReportOperations;
import ua.bridera.clientandroie.multyfields.Month;
import ua.bridera.clientandroie.services.DownloadService;
import ua.bridera.clientandroie.utils.UtilDb;

public class ActReportOperations extends BasicActivity implements View.OnClickListener,
        View.OnLongClickListener, LoaderManager.LoaderCallbacks<Cursor>{

    private UtilDb utilDb;
    private ActionBar bar;
    private ImageButton btnRight;
    private TextView txtMonth,txtYear;
    private ListView lvHistory;
    private int walletId;
    /**
     * The month currently shown, 1 to 12, and its year; navigation, the loader key and the
     * download date all read these two fields.
     */
    private int monthInteger;
    private int yearInteger;
    private String monthYear;
    /**
     * Set by onWalletHistory and cleared after the first finished load, so its toast appears at
     * most once per reload.
     */
    private boolean isUpdated;
    private AdapterListWalletHistory adapterListWalletHistory;

    @Override
    protected String getScreenName() {
        return "Отчёт по операциям";
    }

    @Override
    protected void menuInflate(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.m_sup_ex, menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_report_operation);
        utilDb = new UtilDb(this);
        bar = getSupportActionBar();
        String walletNumber = getIntent().getExtras().getString("walletNumber");
        bar.setTitle("Кошелёк №" + walletNumber);
        bar.setSubtitle("Транзакций: " + "0");
        bar.setDisplayHomeAsUpEnabled(true);

        txtMonth = (TextView) findViewById(R.id.month);
        txtYear = (TextView) findViewById(R.id.year);

        ImageButton btnLeft = (ImageButton) findViewById(R.id.left);
        btnLeft.setOnClickListener(this);

        btnRight = (ImageButton) findViewById(R.id.right);
        btnRight.setOnClickListener(this);
        btnRight.setOnLongClickListener(this);

        Button btnShow = (Button) findViewById(R.id.show);
        btnShow.setOnClickListener(this);

        LinearLayout ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        lvHistory = (ListView) findViewById(R.id.list_report);
        lvHistory.setEmptyView(ll_empty);
        // walletId is read before setCurrentDate, because setCurrentDate starts the loader that
        // filters by it.
        walletId = getIntent().getExtras().getInt("walletId");
        // Calendar.MONTH counts from 0, so the +1 gives months 1 to 12 to match monthInteger.
        setCurrentDate(Calendar.getInstance().get(Calendar.MONTH)+1, Calendar.getInstance().get(Calendar.YEAR));
        // The start month is the current one, so this shows the right arrow in its inactive style.
        toogleButtonRight();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than 11 returns null; only loader 11 is ever started here.
        CursorLoaderReportOperations cursorLoader = null;
        switch (id) {
            case 11:
                cursorLoader = new CursorLoaderReportOperations(this, monthYear, walletId);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 11:
                // The adapter takes the new cursor before the count is read.
                adapterListWalletHistory.swapCursor(cursor);
                int transactionCount = cursor.getCount();
                if (transactionCount > 0) {
                    bar.setSubtitle("Транзакций: " + transactionCount);
                    // isUpdated is true only when onWalletHistory was called with true;
                    // setCurrentDate always passes false, so plain month navigation shows no
                    // toast.
                    if(isUpdated){
                        Toast.makeText(this, "Данные за месяц обновлены", Toast.LENGTH_SHORT).show();
                        isUpdated = false;
                    }
                }else{
                    bar.setSubtitle("Транзакций: " + "0");
                    if(isUpdated){
                        Toast.makeText(this, getString(R.string.msg_no_history), Toast.LENGTH_SHORT).show();
                        isUpdated = false;
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 11:
                // Drops the adapter's reference to the loader's cursor when the loader discards
                // it.
                adapterListWalletHistory.swapCursor(null);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                // Stepping back from month 1 wraps to month 12 of the previous year, so month 1 of
                // year Y becomes month 12 of Y-1.
                if (monthInteger == 1) {
                    monthInteger = 12;
                    yearInteger--;
                }else {
                    monthInteger--;
                }
                setCurrentDate(monthInteger, yearInteger);
                toogleButtonRight();
                break;
            case R.id.right:
                // Forward moves happen only while the shown month is before the current one, so
                // the view never goes past the present month.
                if(monthInteger != (Calendar.getInstance().get(Calendar.MONTH) + 1) ||
                        yearInteger != Calendar.getInstance().get(Calendar.YEAR)){
                    // Month 12 of year Y becomes month 1 of Y+1.
                    if (monthInteger == 12) {
                        monthInteger = 1;
                        yearInteger++;
                        setCurrentDate(monthInteger, yearInteger);
                    }else {
                        monthInteger++;
                        setCurrentDate(monthInteger, yearInteger);
                    }
                }
                // The arrow style is refreshed even when no move happened.
                toogleButtonRight();
                break;
            case R.id.show:
                Intent intentWalletHistory = new Intent(ActReportOperations.this, DownloadService.class);
                intentWalletHistory.putExtra("EVENT", ConstIntents.BC_EVENT_WALLET_HISTORY);
                // Months below 10 get a leading zero, so month 7 of year Y is sent as "01.07.Y".
                intentWalletHistory.putExtra("DATE", "01." + (monthInteger <= 9 ? "0" + monthInteger : monthInteger) + "." + yearInteger);
                intentWalletHistory.putExtra("WALLET_ID", walletId);
                startService(intentWalletHistory);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so the right button's click does not also step
        // forward.
        setCurrentDate(Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR));
        toogleButtonRight();
        return true;
    }

    /**
     * Changes only how the right arrow looks; the guard in onClick is what blocks moving past the
     * current month.
     */
    private void toogleButtonRight(){
        if(monthInteger == (Calendar.getInstance().get(Calendar.MONTH) + 1) &&
                yearInteger == Calendar.getInstance().get(Calendar.YEAR)){
            btnRight.setBackgroundResource(R.drawable.selector_button_nothing);
            btnRight.setImageResource(R.drawable.ic_action_right_corner_light);
        }else {
            btnRight.setBackgroundResource(R.drawable.selector_button_light);
            btnRight.setImageResource(R.drawable.ic_action_right_corner);
        }
    }

    private void setCurrentDate(int monthPosition, int year) {
        // monthInteger is taken from the Month that utilDb returns for the position, and its name
        // fills the month label.
        Month month = utilDb.getMonth(monthPosition);
        monthInteger = month.number;
        txtMonth.setText(month.name);
        yearInteger = year;
        txtYear.setText(yearInteger + "");
        // Passes false so the reload from navigation shows no toast.
        onWalletHistory(false);
    }

    @Override
    protected void onWalletHistory(boolean isUpdated) {
        // A new, empty adapter is set each time, so the list stays empty until the loader
        // delivers.
        adapterListWalletHistory = new AdapterListWalletHistory(this);
        lvHistory.setAdapter(adapterListWalletHistory);
        this.isUpdated = isUpdated;
        // Must be built before restartLoader, because onCreateLoader reads monthYear to create the
        // loader; month 3 of year Y gives "03.Y".
        monthYear = "" + (monthInteger <= 9 ? "0" + monthInteger : monthInteger) + "." + yearInteger;
        getSupportLoaderManager().restartLoader(11, null, this);
    }

    @Override
    public void updated() {
        // Sends the same download request as the Show button, for the month on screen.
        Intent intentWalletHistory = new Intent(ActReportOperations.this, DownloadService.class);
        intentWalletHistory.putExtra("EVENT", ConstIntents.BC_EVENT_WALLET_HISTORY);
        intentWalletHistory.putExtra("DATE", "01." + (monthInteger <= 9 ? "0" + monthInteger : monthInteger) + "." + yearInteger);
        intentWalletHistory.putExtra("WALLET_ID", walletId);
        startService(intentWalletHistory);
        Toast.makeText(this, "Профиль обновлён", Toast.LENGTH_SHORT).show();
    }
}
