/*
 * Drives the payment screens end to end under Robolectric: each test signs a user in through Host,
 * funds the wallet with StubServer.deposit, fills the ActPayment1Insert form and steps through
 * ActPayment2Choose, ActPayment3Code and ActPayment4Result with the Pay helpers. Anything the app
 * hands to its services runs only when Host.runServices is called, so each step that talks to the
 * server is followed by that call before toasts, screens or StubServer balances are checked.
 * Contacts supplies phone-book rows for the number picker, and the card test runs the service on
 * its own thread so it can cancel an order while it is being sent. Each test uses its own phone
 * number, so the balances it checks are its own.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.bridera.clientandroie.jobs.Screens.rowText;
import static ua.bridera.clientandroie.jobs.Screens.text;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPayment1Insert;
import ua.bridera.clientandroie.activities.ActPayment2Choose;
import ua.bridera.clientandroie.activities.ActPayment3Code;
import ua.bridera.clientandroie.activities.ActPayment4Result;
import ua.bridera.clientandroie.dialogs.DialogAutocomplete;
import ua.bridera.clientandroie.dialogs.DialogConfirmCode;
import ua.bridera.clientandroie.dialogs.DialogMan;
import ua.bridera.clientandroie.stub.StubServer;

/** Job 6: paying a service, from the form to the result and the receipt. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@BeforeClass
	public static void start() {
		// Runs once before all tests of the class, not before each, so whatever it sets up is
		// shared by every test here.
		Host.start();
	}

	/** The form, with the amount typed, for a signed-in user with money in the wallet. */
	private static ActPayment1Insert kyivstar(String phone, String amount) {
		// Signs in without saving the account and tops the wallet up to 500.00, so amounts up to
		// that can be paid from it; declinedPayment's 600 is the one that can't.
		Activity office = Host.signIn(phone, false);
		StubServer.deposit(phone, "500.00");
		ActPayment1Insert form = Pay.openService(office, "kyivstar");
		Pay.field(form, "Phone").setText(phone);
		((EditText) form.findViewById(R.id.amount)).setText(amount);
		// The amount is only typed here; nothing is checked until next is tapped.
		return form;
	}

	@Test
	public void walletPayment() throws Exception {
		String phone = "0671500001";
		Activity office = Host.signIn(phone, false);
		StubServer.deposit(phone, "500.00");
		ActPayment1Insert form = Pay.openService(office, "water");
		// The form shows the amount range for this service, 1.00 to 10000.00, as soon as it opens.
		assertEquals("Введите сумму от 1.00 до 10000.00 грн.", text(form, R.id.ammount_min_max));

		// the street from the stand-in's catalogue
		Pay.fieldButton(form, "Street").performClick();
		Activity streets = Pay.next(form, DialogAutocomplete.class);
		// The street dialog gets its list from the server, so its rows exist only after the
		// services have run.
		Host.runServices();
		ListView list = (ListView) streets.findViewById(R.id.list_mans);
		assertEquals(5, list.getAdapter().getCount());
		// Row 1 is the second of the five streets; the form's field gets its name only once the
		// dialog finishes and Host.finished passes the result back.
		list.performItemClick(null, 1, 0);
		Host.finished(form, streets);
		assertEquals("ул. Богдана Хмельницкого", Pay.field(form, "Street").getText().toString());

		Pay.field(form, "Account").setText("1234567");
		((EditText) form.findViewById(R.id.amount)).setText("300");
		ActPayment2Choose choose = Pay.check(form);
		// The choice screen joins the street and the account with ", " and shows the typed "300"
		// with two decimals, "300.00".
		assertEquals("ул. Богдана Хмельницкого, 1234567", text(choose, R.id.txt_account));
		assertEquals("300.00", text(choose, R.id.txt_ammount));
		ActPayment3Code code = Pay.choose(choose, "wallet");
		// The commission on 300.00 is 1.50.
		assertEquals("1.50", text(code, R.id.txt_comission));
		// a wallet payment is confirmed with the code sent by SMS
		ActPayment4Result result = Pay.payWithSmsCode(code, phone);
		assertEquals("принят", text(result, R.id.txt_result));
		// The total is split over two views, a whole part and the kopecks, so they are joined to
		// compare: 300.00 + 1.50 = 301.50.
		assertEquals("301.50", text(result, R.id.txt_summ) + text(result, R.id.txt_penny));
		// The wallet is charged the amount with its commission: 500.00 − 301.50 = 198.50.
		assertEquals("198.50", StubServer.balance(phone));

		// the receipt, saved by the service, is offered to the apps that send files
		assertTrue(shadowOf(result).clickMenuItem(R.id.btn_share));
		Host.runServices();
		// The started intent carries the actual send intent in EXTRA_INTENT, as a chooser intent
		// does.
		Intent send = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("ua.bridera.clientandroie.provider", uri.getAuthority());
		// The provider's files lie under Host.DATA/content_provider, named by the URI's last
		// segment, so the bytes can be read straight from disk; a PDF file starts with "%PDF".
		byte[] pdf = Files.readAllBytes(new File(Host.DATA, "content_provider/" + uri.getLastPathSegment()).toPath());
		assertEquals("%PDF", new String(pdf, 0, 4, "US-ASCII"));

		// back on the choice, the wallet shows its new balance
		Host.back(choose);
		// Back on the choice screen, wallet row 0 now shows the balance left after the charge.
		ListView instruments = (ListView) choose.findViewById(R.id.list_instruments);
		assertEquals("Доступно: 198.50", rowText(instruments, 0, R.id.txt_comment));
	}

	/** The contacts the phone holds, as the contacts app serves them. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Answers both lookups the app makes: a path containing "phones" gets number rows
			// (lookup, data1), and any other path gets name rows (lookup, display_name). The keys
			// a, b and c pair each name with its number. Selection and order are ignored, so every
			// query returns all three rows.
			boolean phones = uri.getPath().contains("phones");
			MatrixCursor cur = new MatrixCursor(phones ? new String[] { "lookup", "data1" }
					: new String[] { "lookup", "display_name" });
			cur.addRow(new Object[] { "a", phones ? "+38 (067) 111-22-33" : "Анна" });
			cur.addRow(new Object[] { "b", phones ? "050 123 45 67" : "Борис" });
			cur.addRow(new Object[] { "c", phones ? "0961234567" : "Вера" });
			return cur;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded; the write methods below change nothing,
			// and getType has no type to give.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The form checks the fields and the amount before the order check; contacts fill a phone. */
	@Test
	public void formChecks() {
		// Registers Contacts under the contacts authority, so the app's contact queries in this
		// test reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ActPayment1Insert form = kyivstar("0671500002", "1500.01");
		Host.runServices();
		// After the services run, the label shows this service's limit of 1500.00; the typed
		// 1500.01 is one kopeck over it, so tapping next is refused with a toast.
		assertEquals("Введите сумму от 1.00 до 1500.00 грн.", text(form, R.id.ammount_min_max));
		form.findViewById(R.id.next).performClick();
		assertEquals("Сумма платежа должна быть не больше 1500.00 грн.", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.amount)).setText("100");
		Pay.field(form, "Phone").setText("");
		form.findViewById(R.id.next).performClick();
		assertEquals("Заполните поле «Номер телефона»", ShadowToast.getTextOfLatestToast());
		// Both refusals come from the screen itself: no service was started for either of them.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// the contacts picker lists the operator's numbers only
		Pay.fieldButton(form, "Phone").performClick();
		Activity contacts = Pay.next(form, DialogMan.class);
		ListView list = (ListView) contacts.findViewById(R.id.list_mans);
		// Of the three numbers Contacts serves, the picker lists two; the one at position 1 fills
		// the field as 0961234567.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		Host.finished(form, contacts);
		assertEquals("0961234567", Pay.field(form, "Phone").getText().toString());
		// With the phone filled from contacts and 100 typed, the check now passes and the choice
		// screen opens.
		assertEquals("100.00", text(Pay.check(form), R.id.txt_ammount));
	}

	/** An order the wallet can't cover is declined by the server, and the result says so. */
	@Test
	public void declinedPayment() {
		String phone = "0671500005";
		// 600 is more than the 500.00 in the wallet: the whole chain runs, the server declines at
		// payment, and the balance stays untouched.
		ActPayment4Result result = Pay.payWithSmsCode(Pay.choose(Pay.check(kyivstar(phone, "600")), "wallet"), phone);
		assertEquals("отклонён", text(result, R.id.txt_result));
		assertEquals("500.00", StubServer.balance(phone));
	}

	/** A wrong code is refused; the order is paid once, however often Pay is tapped. */
	@Test
	public void confirmationCodeAndDuplicates() {
		String phone = "0671500003";
		ActPayment3Code code = Pay.choose(Pay.check(kyivstar(phone, "50")), "wallet");
		code.findViewById(R.id.next).performClick();
		// Next is tapped twice, but only one code dialog opens: the second Host.next finds
		// nothing.
		code.findViewById(R.id.next).performClick();
		Host.runServices();
		Activity confirm = Pay.next(code, DialogConfirmCode.class);
		assertNull(Host.next(code, DialogConfirmCode.class));

		EditText edit = (EditText) confirm.findViewById(R.id.code);
		// Five characters are refused by the dialog itself, because the code must be 6 characters
		// long.
		edit.setText("12345");
		confirm.findViewById(R.id.btnOk).performClick();
		assertEquals("Длина Кода подтверждения должна быть 6 символов", ShadowToast.getTextOfLatestToast());
		String sent = StubServer.lastCode(phone);
		// wrong() keeps the length, so this time the server judges the code and refuses it, and
		// the dialog stays open for another try.
		edit.setText(Screens.wrong(sent));
		confirm.findViewById(R.id.btnOk).performClick();
		Host.runServices();
		assertEquals("Неверный код подтверждения", ShadowToast.getTextOfLatestToast());
		assertFalse(confirm.isFinishing());

		edit.setText(sent);
		confirm.findViewById(R.id.btnOk).performClick();
		// peekNextStartedService leaves the pay intent queued for runServices while keeping a copy
		// to deliver again later.
		Intent pay = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		Host.runServices();
		// The wallet is charged once: 500.00 − 50 = 450.00.
		assertEquals("450.00", StubServer.balance(phone));
		// the same pay order delivered again is not sent: the pay id was used up
		int toasts = ShadowToast.shownToastCount();
		// Delivering the kept intent again shows no new toast, and the balance below is still
		// 450.00.
		confirm.startService(pay);
		Host.runServices();
		assertEquals(toasts, ShadowToast.shownToastCount());
		Host.finished(code, confirm);
		Pay.next(code, ActPayment4Result.class);
		assertEquals("450.00", StubServer.balance(phone));
	}

	/** A card pays with its CVV; an order the user cancels while it is sent is paid by nobody. */
	@Test
	public void cardPaymentAndCancel() throws Exception {
		String phone = "0671500004";
		ActPayment2Choose choose = Pay.check(kyivstar(phone, "100"));
		StubServer.addCard(phone, "4111111111111111", "123");
		// The card is added on the server after the choice screen has loaded; the update_lite item
		// reloads the instruments, so "card" can then be chosen.
		shadowOf(choose).clickMenuItem(R.id.update_lite);
		Host.runServices();
		ActPayment3Code code = Pay.choose(choose, "card");
		// Paying 100 by card costs the same 1.50 commission.
		assertEquals("1.50", text(code, R.id.txt_comission));
		code.findViewById(R.id.next).performClick();
		// Without a CVV, the screen refuses next itself.
		assertEquals("Введите CVV-код карточки", ShadowToast.getTextOfLatestToast());
		((EditText) code.findViewById(R.id.pass)).setText("123");

		// hold keeps the OrderPay request unanswered until release, so the order is still being
		// sent while the test looks for the progress dialog.
		StubServer.hold("OrderPay");
		code.findViewById(R.id.next).performClick();
		// The service runs on its own thread, which leaves this thread free to idle the main
		// looper and cancel.
		Thread service = Host.runServiceInBackground();
		ProgressDialog progress = null;
		// Polls up to 4000 × 5 ms, about 20 s, idling the main looper each time so the progress
		// dialog can show.
		for (int i = 0; i < 4000 && progress == null; i++) {
			Thread.sleep(5);
			Host.idle();
			if (ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing())
				progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		}
		assertTrue(progress.isShowing());
		progress.cancel(); // the user cancels while the order is sent
		Host.idle();
		// release lets the held request finish; join waits up to 20 s for the service thread to
		// end.
		StubServer.release();
		service.join(20000);
		Host.idle();
		// The cancel wins: the user sees the cancellation toast and no result screen opens.
		assertEquals("Платёж отменён", ShadowToast.getTextOfLatestToast());
		assertNull(Host.next(code, ActPayment4Result.class));

		// paid again, it goes through
		code.findViewById(R.id.next).performClick();
		Host.runServices();
		ActPayment4Result result = Pay.next(code, ActPayment4Result.class);
		assertEquals("принят", text(result, R.id.txt_result));
		assertEquals("101.50", text(result, R.id.txt_summ) + text(result, R.id.txt_penny));
		// The card paid 100.00 + 1.50 = 101.50, and the wallet still holds its 500.00.
		assertEquals("500.00", StubServer.balance(phone));
	}
}
