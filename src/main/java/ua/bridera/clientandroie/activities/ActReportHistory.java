/*
 * Lists payment history one month at a time from a local cursor loader, with arrows to step
 * through months and a button that asks DownloadService for fresh data for that month.
 * monthInteger and yearInteger hold the selected month. Every change goes through setCurrentDate,
 * which updates the labels and calls onPaymentHistory to rebuild the adapter and restart loader 10
 * with an "MM.YYYY" key. onLoadFinished swaps the cursor in and shows the transaction count as the
 * subtitle. It shows a toast only when the reload was flagged as an update. Tapping a row packs
 * its columns into a bundle and opens the report detail screen.
 */
package ua.bridera.clientandroie.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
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
import ua.bridera.clientandroie.adapters.AdapterListPaymentHistory;
import ua.bridera.clientandroie.cursor_loaders.CursorLoaderReportHistory;
import ua.bridera.clientandroie.multyfields.Month;
import ua.bridera.clientandroie.services.DownloadService;
import ua.bridera.clientandroie.utils.UtilDb;

public class ActReportHistory extends BasicActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		View.OnLongClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Set by onPaymentHistory. When true, the next loader result shows a toast and clears the
	 * flag, so reloads from month navigation stay silent.
	 */
	private boolean isUpdated;

	private UtilDb utilDb;

	private ActionBar bar;

	private TextView txtMonth;
	private TextView txtYear;
	private ImageButton btnRight;

	private ListView lvHistory;

	/**
	 * Selected month, 1 to 12, taken from the Month returned by UtilDb.
	 */
	private int monthInteger;

	private int yearInteger;

	/**
	 * Selection key passed to CursorLoaderReportHistory; month 3, for example, gives "03."
	 * followed by the year.
	 */
	private String monthYear;

	/**
	 * Replaced with a new instance on every onPaymentHistory call, so the handlers always read the
	 * current one.
	 */
	private AdapterListPaymentHistory adapterListPaymentHistory;

	@Override
	protected String getScreenName() {
		return "Отчёт истории";
	}

	@Override
	protected void menuInflate(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.m_sup_ex, menu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_report_history);
		utilDb = new UtilDb(this);

		bar = getSupportActionBar();
		bar.setTitle("История платежей");
		bar.setSubtitle("Транзакций: 0");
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
		lvHistory.setOnItemClickListener(this);
		lvHistory.setEmptyView(ll_empty);

		// Calendar.MONTH counts from 0, hence the +1 to get 1 to 12. This must run after the views
		// are found, because setCurrentDate writes the labels and attaches the adapter to
		// lvHistory.
		setCurrentDate(Calendar.getInstance().get(Calendar.MONTH) + 1,
				Calendar.getInstance().get(Calendar.YEAR));

		// Styles the right arrow as inactive, since the screen starts at the current month.
		toogleButtonRight();

		Bundle bundle = getIntent().getExtras();
		// A caller can ask for an immediate server fetch for the current month by passing this
		// flag.
		if (bundle != null
				&& bundle.getBoolean("NEED_TO_SHOW_ON_CREATE", false)) {
			btnShow.performClick();
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

		// Only id 10 builds a loader; any other id returns null. The loader reads monthYear at the
		// moment it is created.
		CursorLoaderReportHistory cursorLoader = null;
		switch (id) {
		case 10:
			cursorLoader = new CursorLoaderReportHistory(ActReportHistory.this,
					monthYear);
			break;
		}
		return cursorLoader;

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		switch (loader.getId()) {

		case 10:
			adapterListPaymentHistory.swapCursor(cursor);

			int transactionCount = cursor.getCount();
			// An empty result sets the subtitle to zero and, if the reload was flagged as an
			// update, shows the no-history message.
			if (transactionCount <= 0) {
				bar.setSubtitle("Транзакций: 0");
				if (isUpdated) {
					Toast.makeText(ActReportHistory.this,
							getString(R.string.msg_no_history),
							Toast.LENGTH_SHORT).show();
					isUpdated = false;
				}
				break;
			}

			bar.setSubtitle("Транзакций: " + transactionCount);
			if (isUpdated) {
				Toast.makeText(ActReportHistory.this,
						"Данные за месяц обновлены", Toast.LENGTH_SHORT).show();
				isUpdated = false;
			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		switch (loader.getId()) {

		case 10:
			// Releases the cursor from the adapter when the loader is reset.
			adapterListPaymentHistory.swapCursor(null);
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.left:
			// Stepping back from January wraps to December of the previous year, so month 1 of
			// year Y becomes month 12 of Y-1.
			if (monthInteger == 1) {
				monthInteger = 12;
				yearInteger--;
			} else {
				monthInteger--;
			}
			setCurrentDate(monthInteger, yearInteger);
			toogleButtonRight();
			break;

		case R.id.right:
			// no moving past the current month
			if (monthInteger == Calendar.getInstance().get(Calendar.MONTH) + 1
					&& yearInteger == Calendar.getInstance().get(
							Calendar.YEAR)) {
			} else {

				// December rolls over to January of the next year.
				if (monthInteger == 12) {
					monthInteger = 1;
					yearInteger++;
					setCurrentDate(monthInteger, yearInteger);
				} else {
					monthInteger++;
					setCurrentDate(monthInteger, yearInteger);
				}
			}

			toogleButtonRight();
			break;

		case R.id.show:
			Intent intentPaymentHistory = new Intent(ActReportHistory.this,
					DownloadService.class);

			intentPaymentHistory.putExtra("EVENT", ConstIntents.BC_EVENT_PAYMENT_HISTORY);
			// The server date is the first day of the month as dd.MM.yyyy. Single-digit months get
			// a leading zero, so month 3 gives "01.03." plus the year.
			intentPaymentHistory.putExtra("DATE",
					"01"
							+ "."
							+ (monthInteger <= 9 ? "0" + monthInteger
									: monthInteger) + "." + yearInteger);

			startService(intentPaymentHistory);
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {

		// A long press on the right arrow jumps straight back to the current month.
		setCurrentDate(Calendar.getInstance().get(Calendar.MONTH) + 1,
				Calendar.getInstance().get(Calendar.YEAR));

		toogleButtonRight();

		return true;
	}

	/**
	 * Uses the inactive background and light icon while the current month is shown, matching the
	 * guard in onClick; it only changes appearance.
	 */
	private void toogleButtonRight() {

		if (monthInteger == Calendar.getInstance().get(Calendar.MONTH) + 1
				&& yearInteger == Calendar.getInstance().get(Calendar.YEAR)) {
			btnRight.setBackgroundResource(R.drawable.selector_button_nothing);
			btnRight.setImageResource(R.drawable.ic_action_right_corner_light);
		} else {
			btnRight.setBackgroundResource(R.drawable.selector_button_light);
			btnRight.setImageResource(R.drawable.ic_action_right_corner);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long rowId) {

		String id;
		String status;
		String name;
		String date;
		String ammount;
		String total;
		String instrument;
		String icon;
		String accounts;

		String shortName;

		String accountInfoPrint = "";

		// Reads the row at the clicked position from the adapter's cursor. The column names must
		// match those returned by the loader's query.
		Cursor curReport = adapterListPaymentHistory.getCursor();
		curReport.moveToPosition(pos);
		id = curReport.getString(curReport.getColumnIndex("transaction_id"));
		status = curReport.getString(curReport.getColumnIndex("status_id"));
		name = curReport.getString(curReport.getColumnIndex("description"));
		date = curReport.getString(curReport.getColumnIndex("date"));
		ammount = curReport.getString(curReport.getColumnIndex("amount"));
		total = curReport.getString(curReport.getColumnIndex("total"));
		instrument = curReport.getString(curReport
				.getColumnIndex("instrument_value"));
		icon = curReport.getString(curReport.getColumnIndex("icon"));
		accounts = curReport.getString(curReport.getColumnIndex("account"));
		shortName = curReport.getString(curReport.getColumnIndex("shortName"));

		// For bank transfers, a summary with <br/> line breaks is built for the detail screen, and
		// the account value is replaced by the recipient account. For other payments,
		// ACCOUNT_INFO_PRINT stays empty.
		if (shortName != null && shortName.equals("bank-transfer")) {

			String recipient;
			String recipientcode;
			String recipientBank;
			String recipientMFO;
			String recipientAccount;
			String payerName;
			String paymentDetails;

			recipient = curReport.getString(curReport
					.getColumnIndex("recipient"));
			recipientcode = curReport.getString(curReport
					.getColumnIndex("recipientCode"));
			recipientBank = curReport.getString(curReport
					.getColumnIndex("recipientBank"));
			recipientMFO = curReport.getString(curReport
					.getColumnIndex("recipientMfo"));
			recipientAccount = curReport.getString(curReport
					.getColumnIndex("recipientAccount"));
			payerName = curReport.getString(curReport
					.getColumnIndex("payerName"));
			paymentDetails = curReport.getString(curReport
					.getColumnIndex("paymentDetails"));

			accountInfoPrint = "Получатель:  " + recipient + " ("
					+ recipientcode + ")<br/>" + "Банк:  " + recipientBank
					+ " (" + recipientMFO + ")<br/>" + "Плательщик:  "
					+ payerName + "<br/>" + "Назначение:  " + paymentDetails;

			accounts = recipientAccount;
		}

		Bundle bundle = new Bundle();
		bundle.putString("ID", id);
		bundle.putString("STATUS", status);
		bundle.putString("NAME", name);
		bundle.putString("DATE", date);
		bundle.putString("AMMOUNT", ammount);
		bundle.putString("TOTAL", total);
		bundle.putString("INSTRUMENT", instrument);
		bundle.putString("ICON", icon);
		bundle.putString("ACCOUNTS", accounts);
		bundle.putString("ACCOUNT_INFO_PRINT", accountInfoPrint);

		// Opens the detail screen by action string, passing all row values as string extras.
		Intent intent = new Intent(ConstIntents.IN_DialogReportInfo);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	private void setCurrentDate(int monthPosition, int year) {

		// Month data comes from UtilDb; monthInteger is taken from its number rather than from the
		// argument.
		Month month = utilDb.getMonth(monthPosition);
		monthInteger = month.number;
		txtMonth.setText(month.name);

		yearInteger = year;
		txtYear.setText(yearInteger + "");

		// Every date change reloads local data without the update toast.
		onPaymentHistory(false);
	}

	@Override
	protected void onPaymentHistory(boolean isUpdated) {
		// A fresh adapter is attached before the restart, so the list is empty until
		// onLoadFinished swaps in the new cursor.
		adapterListPaymentHistory = new AdapterListPaymentHistory(this);
		lvHistory.setAdapter(adapterListPaymentHistory);

		this.isUpdated = isUpdated;

		// monthYear must be computed before restartLoader, because onCreateLoader reads it.
		monthYear = "" + (monthInteger <= 9 ? "0" + monthInteger : monthInteger)
				+ "." + yearInteger;

		// restartLoader drops any running load for id 10 and starts a new one with the current
		// monthYear.
		getSupportLoaderManager().restartLoader(10, null,
				this);
	}

	@Override
	public void updated() {
		// Sends the same payment-history request as the show button for the selected month, then
		// shows a toast.
		Intent intentPaymentHistory = new Intent(ActReportHistory.this,
				DownloadService.class);

		intentPaymentHistory.putExtra("EVENT", ConstIntents.BC_EVENT_PAYMENT_HISTORY);
		intentPaymentHistory.putExtra("DATE",
				"01"
						+ "."
						+ (monthInteger <= 9 ? "0" + monthInteger
								: monthInteger) + "." + yearInteger);

		startService(intentPaymentHistory);

		Toast.makeText(this, "Профиль обновлён", Toast.LENGTH_SHORT).show();

	}
}
