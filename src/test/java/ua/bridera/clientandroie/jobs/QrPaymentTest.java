/*
 * Exercises the QR scan flow. The main screen starts ActScanQR, which asks a scanner app by intent
 * for a result; scan() answers that request with a Bill string or a cancel and checks that the
 * scan screen closes. Host.finished then hands the result back to the main screen. That screen
 * either opens the payment form for the bill's service with its fields filled in, or shows a toast
 * and opens nothing.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPayment1Insert;
import ua.bridera.clientandroie.activities.ActScanQR;

/** Job 7: a QR-coded bill, read by a scanner app (played here), opens its payment filled in. */
@RunWith(RobolectricTestRunner.class)
public class QrPaymentTest {

	/**
	 * S names the service and A gives the amount; the other attributes fill the fields listed
	 * below (R→Recipient, RB→Bank, C→RecipientCode, M→Mfo, AC→Account, D→PaymentDetails,
	 * P→PayerName). The &quot; entities come out as plain quotes.
	 */
	private static final String BILL = "<Bill S=\"bank-transfer\" A=\"250.50\" R=\"ТОВ &quot;Водоканал&quot;\""
			+ " RB=\"АБ Банк\" C=\"12345678\" M=\"300001\" AC=\"26001234567890\" D=\"За воду, л/с 1234\" P=\"Иванов И.И.\"/>";

	@BeforeClass
	public static void server() {
		Host.start();
	}

	@Test
	public void scannedBillOpensThePaymentFilledIn() {
		Activity main = Host.signIn("0671000701", false);
		Screens.menu(main, R.id.scanQR);
		Host.finished(main, scan(main, Activity.RESULT_OK, BILL));

		Activity payment = Host.next(main);
		assertTrue(payment instanceof ActPayment1Insert);
		ViewGroup fields = (ViewGroup) payment.findViewById(R.id.ll_fields);
		String[][] expected = { { "Recipient", "ТОВ \"Водоканал\"" }, { "RecipientCode", "12345678" },
				{ "Bank", "АБ Банк" }, { "Mfo", "300001" }, { "Account", "26001234567890" },
				{ "PayerName", "Иванов И.И." }, { "PaymentDetails", "За воду, л/с 1234" } };
		for (String[] field : expected)
			assertEquals(field[0], field[1], ((EditText) fields.findViewWithTag(field[0])).getText().toString());
		// The bill's A="250.50" goes into the amount field unchanged.
		assertEquals("250.50", ((EditText) payment.findViewById(R.id.amount)).getText().toString());
	}

	@Test
	public void unknownServiceAndCancelledScanOpenNoPayment() {
		Activity main = Host.signIn("0671000702", false);
		// the scan button beside the services row of the side menu
		ListView side = (ListView) main.findViewById(R.id.lv_menu);
		// getView builds row 0 afresh to reach its btn_extra; the click starts the same scan as
		// the menu item.
		side.getAdapter().getView(0, null, side).findViewById(R.id.btn_extra).performClick();
		ActScanQR scan = scan(main, Activity.RESULT_OK, "<Bill S=\"no-such-service\" A=\"10.00\"/>");
		// Clears what main had started before, so the check below sees only what handling the scan
		// result starts.
		shadowOf(main).clearNextStartedActivities();
		Host.finished(main, scan);
		assertEquals("Услуга из QR-кода не найдена", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		ShadowToast.reset();
		Screens.menu(main, R.id.scanQR);
		scan = scan(main, Activity.RESULT_CANCELED, null);
		// A cancelled scan finishes with RESULT_CANCELED and no data; main then shows no toast and
		// opens nothing.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
		shadowOf(main).clearNextStartedActivities();
		Host.finished(main, scan);
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Opens ActScanQR, which the main screen started, and answers its scan as a scanner app does. */
	private static ActScanQR scan(Activity main, int resultCode, String text) {
		ActScanQR screen = Host.next(main, ActScanQR.class);
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		// The scan screen must ask for a QR-mode scan with this action.
		assertEquals("com.google.zxing.client.android.SCAN", asked.intent.getAction());
		assertEquals("QR_CODE_MODE", asked.intent.getStringExtra("SCAN_MODE"));
		// The answer's data carries the scanned text in SCAN_RESULT, or is null for a cancelled
		// scan.
		shadowOf(screen).receiveResult(asked.intent, resultCode,
				text == null ? null : new Intent().putExtra("SCAN_RESULT", text));
		// Idling lets the screen handle the result; it finishes in both cases.
		Host.idle();
		assertTrue(screen.isFinishing());
		return screen;
	}
}
