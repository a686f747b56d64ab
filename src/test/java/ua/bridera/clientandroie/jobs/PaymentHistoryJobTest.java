/*
 * Pays through the real payment screens using Pay's helpers, then checks what the history report
 * shows for that payment. This covers its details and PDF receipt, an empty month, how each status
 * the server reports is worded and coloured, and the meters of a utility payment. Tests that pay
 * deposit into their own phone's wallet through the stub server first, because pay() always
 * chooses the wallet. pay() returns the transaction id from the result screen, which the report's
 * details must repeat.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.bridera.clientandroie.jobs.Screens.rowText;
import static ua.bridera.clientandroie.jobs.Screens.section;
import static ua.bridera.clientandroie.jobs.Screens.text;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPayment1Insert;
import ua.bridera.clientandroie.activities.ActPayment1InsertCommunal;
import ua.bridera.clientandroie.activities.ActPayment4Result;
import ua.bridera.clientandroie.activities.ActReportHistory;
import ua.bridera.clientandroie.dialogs.DialogReportInfo;
import ua.bridera.clientandroie.stub.StubServer;

/** Job 12: payment history by month, a transaction's details and its receipt. */
@RunWith(RobolectricTestRunner.class)
public class PaymentHistoryJobTest {

	/** A bank transfer's fields, as the user types them. */
	private static final String[][] BANK_TRANSFER = { { "Recipient", "ООО Ромашка" }, { "RecipientCode", "12345678" },
			{ "Bank", "Банк" }, { "Mfo", "300001" }, { "Account", "26001234567" }, { "PayerName", "Иванов" },
			{ "PaymentDetails", "Оплата по счёту 7" } };

	@BeforeClass
	public static void server() {
		Host.start();
	}

	/**
	 * The filled form paid from the wallet (job 6); the user taps "next" on the result and is back
	 * on the main screen; returns its transaction id.
	 */
	private static String pay(Activity main, Activity form, String phone) {
		// check, choose and payWithSmsCode run in flow order: the instrument choice, the wallet,
		// then the SMS-code confirmation.
		ActPayment4Result result = Pay.payWithSmsCode(Pay.choose(Pay.check(form), "wallet"), phone);
		result.findViewById(R.id.next).performClick();
		// The activity the result screen started is delivered to main as a new intent, which
		// returns the flow to the main screen.
		Host.newIntent(main, shadowOf(result).getNextStartedActivity());
		// Read after the result screen is left, since its views still hold the id.
		return text(result, R.id.txt_id);
	}

	/** The main screen's reports section, its history entry, the current month loaded. */
	private static ActReportHistory history(Activity main) {
		section(main, 3);
		ListView reports = (ListView) main.findViewById(R.id.list_reports);
		assertEquals(2, reports.getAdapter().getCount()); // the history, the one wallet's statement
		reports.performItemClick(null, 0, 0);
		ActReportHistory history = Host.next(main, ActReportHistory.class);
		// Show loads the month the screen opens on, the current one, so a payment just made is in
		// it.
		history.findViewById(R.id.show).performClick();
		Host.runServices();
		return history;
	}

	/**
	 * Taps a row of the loaded month's list, with position and id both the row index, and returns
	 * the details dialog it opens.
	 */
	private static DialogReportInfo details(ActReportHistory history, int row) {
		((ListView) history.findViewById(R.id.list_report)).performItemClick(null, row, row);
		return Host.next(history, DialogReportInfo.class);
	}

	@Test
	public void paymentInItsMonthWithReceipt() {
		String phone = "0671200001";
		Activity main = Host.signIn(phone, false);
		StubServer.deposit(phone, "500.00");
		// job 6: a bank transfer paid from the wallet through the payment screens
		ActPayment1Insert form = Pay.openService(main, "bank-transfer");
		for (String[] field : BANK_TRANSFER)
			Pay.field(form, field[0]).setText(field[1]);
		((EditText) form.findViewById(R.id.amount)).setText("100");
		String tx = pay(main, form, phone);

		ActReportHistory history = history(main);
		assertEquals("Данные за месяц обновлены", ShadowToast.getTextOfLatestToast());
		assertEquals("Транзакций: 1", history.getSupportActionBar().getSubtitle());
		DialogReportInfo info = details(history, 0);
		assertEquals(tx, text(info, R.id.txt_id));
		assertEquals("принят", text(info, R.id.txt_status));
		assertEquals("100.00", text(info, R.id.txt_ammount));
		// The 5.00 commission is added to the 100.00 amount, giving the total of 105 checked next.
		assertEquals("5.00", text(info, R.id.txt_comm));
		assertEquals("105", text(info, R.id.txt_summ));
		assertEquals("Кошелёк 380671200001", text(info, R.id.txt_instrument));
		assertEquals("26001234567", text(info, R.id.txt_number));
		// The account info text also serves as the failure message, so a mismatch prints it.
		assertTrue(text(info, R.id.txt_account_info), text(info, R.id.txt_account_info).contains("Получатель: ООО Ромашка (12345678)"));

		info.findViewById(R.id.btn_share).performClick();
		Host.runServices();
		// Sharing opens a chooser around a send intent that carries the PDF as EXTRA_STREAM.
		Intent chooser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", send.getType());
		Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The URI's last segment names a file under content_provider in Host.DATA, and it must not
		// be empty.
		assertTrue(new File(Host.DATA, "content_provider/" + pdf.getLastPathSegment()).length() > 0);
	}

	@Test
	public void monthWithoutPayments() {
		Activity main = Host.signIn("0671200002", false);
		ActReportHistory history = history(main);
		// Left steps back one month, in which this new user has made no payments.
		history.findViewById(R.id.left).performClick();
		history.findViewById(R.id.show).performClick();
		Host.runServices();
		assertEquals(history.getString(R.string.msg_no_history), ShadowToast.getTextOfLatestToast());
		assertEquals("Транзакций: 0", history.getSupportActionBar().getSubtitle());
	}

	/** Pending, accepted, declined, in processing, hold: each with its own words and colour. */
	@Test
	public void statuses() {
		String phone = "0671200003";
		Activity main = Host.signIn(phone, false);
		StubServer.deposit(phone, "500.00");
		ActPayment1Insert form = Pay.openService(main, "kyivstar");
		Pay.field(form, "Phone").setText(phone);
		((EditText) form.findViewById(R.id.amount)).setText("10");
		String tx = pay(main, form, phone);

		ActReportHistory history = history(main);
		// The four arrays are read by the same index: status code, its words, its colour and
		// whether ll_payed shows; for example, code 5 reads в обработке in blue with ll_payed
		// visible.
		int[] codes = { 1, 2, 3, 5, 6 };
		String[] words = { "в ожидании", "принят", "отклонён", "в обработке", "заблокирован" };
		int[] colours = { R.color.gray, R.color.green, R.color.red, R.color.blue, R.color.blue };
		boolean[] paid = { false, true, false, true, false };
		for (int i = 0; i < codes.length; i++) {
			// the bank reports the payment's new status; the user loads the month again
			StubServer.paymentStatus(phone, tx, codes[i]);
			// Returns to the history screen before the month is loaded again.
			Host.back(history);
			history.findViewById(R.id.show).performClick();
			Host.runServices();
			DialogReportInfo info = details(history, 0);
			TextView status = (TextView) info.findViewById(R.id.txt_status);
			assertEquals(words[i], status.getText().toString());
			// The resolved colour is compared, since the view holds a colour value rather than a
			// resource id.
			assertEquals(info.getResources().getColor(colours[i]), status.getCurrentTextColor());
			assertEquals(paid[i], info.findViewById(R.id.ll_payed).getVisibility() == View.VISIBLE);
		}
	}

	/** A utility payment (job 8) lists the meters paid with it. */
	@Test
	public void utilityMeters() {
		String phone = "0671200004";
		Activity main = Host.signIn(phone, false);
		StubServer.deposit(phone, "500.00");
		// Pay.bill checks the gas account and returns the utility form.
		Activity communal = Pay.bill(main, "gas", "12345678", ActPayment1InsertCommunal.class);
		((EditText) communal.findViewById(R.id.edt_amount)).setText("");
		Activity meter = Pay.meter(communal);
		Pay.read(meter, 10);
		meter.findViewById(R.id.next).performClick();
		// The meter dialog finishes on Next and is handed back to the utility form.
		Host.finished(communal, meter);
		pay(main, communal, phone);

		DialogReportInfo info = details(history(main), 0);
		assertEquals(View.VISIBLE, info.findViewById(R.id.txt_meters).getVisibility());
		ListView meters = (ListView) info.findViewById(R.id.list_meters);
		assertEquals(1, meters.getAdapter().getCount());
		assertEquals("Счётчик газа", rowText(meters, 0, R.id.txt_name));
		// 1520 is the meter's old reading, and 1530 is what Pay.read typed with diff 10.
		assertEquals("Показания: 1520 → 1530", rowText(meters, 0, R.id.txt_comment));
		assertEquals("Расход: 10 м3, тариф: 7.99", rowText(meters, 0, R.id.txt_difference));
		// 10 m3 at tariff 7.99 makes 79.90, and the row's txt_summ shows the whole part, 79.
		assertEquals("79", rowText(meters, 0, R.id.txt_summ));
	}
}
