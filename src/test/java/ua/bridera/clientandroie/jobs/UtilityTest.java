/*
 * Drives the utility-payment screens under Robolectric, from a signed-in user's bill, through its
 * meters and products, to the commission list of ActPayment2Choose. The meter screen works out a
 * charge from a reading and the tariff tiers. The bill form adds that charge to the typed amount,
 * and the check screen carries the same sum. Each test signs in with a different phone number. The
 * last test checks the tariff dialog: it refuses a bad amount before any service starts, then
 * shows the wallet and card commission for a valid one.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPayment1Insert;
import ua.bridera.clientandroie.activities.ActPayment1InsertCommunal;
import ua.bridera.clientandroie.activities.ActPayment1InsertCommunalProducts;
import ua.bridera.clientandroie.activities.ActPayment2Choose;
import ua.bridera.clientandroie.dialogs.DialogTariff;
import ua.bridera.clientandroie.dialogs.DialogTariffTypes;

/**
 * Job 8: utility payments: the bill's products and meters from the order check, readings, tiered
 * tariffs and their types, the commission, the commission by service.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	@BeforeClass
	public static void start() {
		Host.start();
	}

	@Test
	public void metersPayment() {
		Activity communal = Pay.bill(Host.signIn("0671700001", false), "gas", "12345678", ActPayment1InsertCommunal.class);
		assertEquals("ФИО: Иванов Иван Иванович\nАдрес: г. Киев, ул. Крещатик, 1, кв. 5",
				text(communal, R.id.txt_account_info));
		((EditText) communal.findViewById(R.id.edt_amount)).setText("15500"); // over the maximum: no commission asked
		communal.findViewById(R.id.next).performClick();
		// The refusal toast repeats the min–max hint already shown on the form, so both texts are
		// compared directly.
		assertEquals(text(communal, R.id.ammount_min_max), ShadowToast.getTextOfLatestToast());
		// No service start is queued, so the over-limit amount is stopped before any commission
		// request.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		((EditText) communal.findViewById(R.id.edt_amount)).setText("100");
		Activity meter = Pay.meter(communal);
		Pay.read(meter, 10);
		// A diff of 10 giving 79.90 works out to 7.99 per unit.
		assertEquals("10", text(meter, R.id.diff));
		assertEquals("79.90", text(meter, R.id.amount));
		meter.findViewById(R.id.next).performClick();
		Host.finished(communal, meter);
		// 100 typed plus the meter's 79.90 gives 179.90; the meter charge is added to the amount,
		// not put in its place.
		assertEquals("179.90", Pay.total(communal));

		ActPayment2Choose choose = Pay.check(communal);
		assertEquals("179.90", text(choose, R.id.txt_ammount));
		assertEquals("ФИО: Иванов Иван Иванович\nАдрес: г. Киев, ул. Крещатик, 1, кв. 5",
				text(choose, R.id.txt_account_info));
		ListView instruments = (ListView) choose.findViewById(R.id.list_instruments);
		assertEquals("1", rowText(instruments, 0, R.id.txt_summ)); // 0.5% of 179.90, at least 1.00
		// The whole and kopeck parts sit in separate views: 0.5% of 179.90 is about 0.90, so the
		// 1.00 floor shows as "1" and ".00".
		assertEquals(".00", rowText(instruments, 0, R.id.txt_penny));
		// Only one payment instrument is offered for this bill.
		assertEquals(1, instruments.getAdapter().getCount());
	}

	/** Readings below the old one give nothing; tiers split the use; another type, other tiers. */
	@Test
	public void meterReadingsAndTiers() {
		Activity communal = Pay.bill(Host.signIn("0671700002", false), "oblenergo", "1234567", ActPayment1InsertCommunal.class);
		((EditText) communal.findViewById(R.id.edt_amount)).setText("");
		Activity meter = Pay.meter(communal);
		Pay.read(meter, -5);
		// A reading below the old one gives a diff of 0 and a charge of 0.00, never a negative
		// amount.
		assertEquals("0", text(meter, R.id.diff));
		assertEquals("0.00", text(meter, R.id.amount));

		Pay.read(meter, 150); // 100 x 0.90 + 50 x 1.68
		// The counters split the 150 units by tier: the first fills to its limit of 100, the other
		// 50 go to the second, and the third stays empty.
		assertEquals("100 50 0", text(meter, R.id.counter_one) + " " + text(meter, R.id.counter_two) + " "
				+ text(meter, R.id.counter_three));
		assertEquals("90.00 84.00", text(meter, R.id.amount_one) + " " + text(meter, R.id.amount_two));
		assertEquals("174.00", text(meter, R.id.amount));
		Pay.type(meter, R.id.diff, "700"); // the new reading follows; 100 x 0.90 + 500 x 1.68 + 100 x 1.68
		assertEquals(new BigDecimal(text(meter, R.id.old)).add(new BigDecimal(700)).toPlainString(),
				text(meter, R.id.current));
		// 90.00 + 840.00 + 168.00 = 1098.00, so units past the second tier are priced at 1.68 as
		// well.
		assertEquals("1098.00", text(meter, R.id.amount));

		meter.findViewById(R.id.types).performClick();
		Activity types = Pay.next(meter, DialogTariffTypes.class);
		((ListView) types.findViewById(R.id.list_menu_wallets_cards)).performItemClick(null, 1, 1);
		Host.finished(meter, types);
		assertEquals("с электро-печкой", text(meter, R.id.types));
		// The second tariff type raises the first tier's limit to 250, so more of the 700 units
		// get the lower 0.90 price.
		assertEquals("до 250", text(meter, R.id.limit_one));
		assertEquals("981.00", text(meter, R.id.amount)); // 250 x 0.90 + 450 x 1.68

		meter.findViewById(R.id.next).performClick();
		Host.finished(communal, meter);
		// The amount field was emptied at the start, so the bill total is just the meter's 981.00.
		assertEquals("981.00", Pay.total(communal));
	}

	/** Ticked products make the total; one product opened and changed changes it too. */
	@Test
	public void products() {
		ActPayment1InsertCommunalProducts products = Pay.bill(Host.signIn("0671700003", false), "kvartplata", "5550001",
				ActPayment1InsertCommunalProducts.class);
		ListView list = (ListView) products.findViewById(R.id.list_products);
		assertEquals(3, list.getAdapter().getCount());
		// Of the three products, heating adds nothing, so the total is the other two.
		assertEquals("374.75", Pay.total(products)); // 310.75 + 64.00; heating owes nothing

		View tick = list.getAdapter().getView(0, null, list).findViewById(R.id.chk_product);
		assertFalse(tick.isFocusable()); // or the row would get no clicks
		tick.performClick();
		Host.idle();
		// Unticking the first product takes its 310.75 out: 374.75 − 310.75 = 64.00.
		assertEquals("64.00", Pay.total(products));

		// the water product, with its meters, opened to change what is paid for it
		list.performItemClick(null, 1, 1);
		ActPayment1InsertCommunal product = Pay.next(products, ActPayment1InsertCommunal.class);
		// Opened for a single product, the form's button applies the change and finishes (checked
		// below) instead of going on to the check.
		assertEquals("ПРИМЕНИТЬ", text(product, R.id.next));
		((EditText) product.findViewById(R.id.edt_amount)).setText("50");
		Activity meter = Pay.meter(product);
		Pay.read(meter, 2); // 2 x 8.64
		meter.findViewById(R.id.next).performClick();
		Host.finished(product, meter);
		// 50 typed plus 2 × 8.64 = 17.28 gives 67.28.
		assertEquals("67.28", Pay.total(product));
		product.findViewById(R.id.next).performClick();
		assertTrue(product.isFinishing());
		Host.back(products);
		// The water product's 64.00 is replaced by 67.28; the first product stays unticked and
		// heating adds 0, so the list total is 67.28.
		assertEquals("67.28", Pay.total(products));

		assertEquals("67.28", text(Pay.check(products), R.id.txt_ammount));
	}

	/** From the plain form's menu: the commission by service for an amount typed. */
	@Test
	public void tariffDialog() {
		ActPayment1Insert form = Pay.openService(Host.signIn("0671700004", false), "water");
		Host.runServices();
		shadowOf(form).clickMenuItem(R.id.get_tariff);
		Activity tariff = Pay.next(form, DialogTariff.class);
		assertEquals("Введите сумму от 1.00 до 10000.00 грн.", text(tariff, R.id.ammount_min_max));
		((EditText) tariff.findViewById(R.id.amount)).setText("12a");
		tariff.findViewById(R.id.get_commission_wallet).performClick();
		// "12a" is not a number; 10000.01 below is one kopeck over the maximum. Both get the same
		// toast.
		assertEquals("Неверно введена сумма платежа!", ShadowToast.getTextOfLatestToast());
		((EditText) tariff.findViewById(R.id.amount)).setText("10000.01");
		tariff.findViewById(R.id.get_commission_wallet).performClick();
		assertEquals("Неверно введена сумма платежа!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		((EditText) tariff.findViewById(R.id.amount)).setText("1000");
		tariff.findViewById(R.id.get_commission_wallet).performClick();
		Host.runServices();
		// Each press starts a service, which Host.runServices() runs before the result is read.
		// 5.00 on 1000 is 0.5% by wallet; 10.00 below is 1% by card.
		assertEquals("5.00", text(tariff, R.id.txt_summ) + text(tariff, R.id.txt_penny));
		tariff.findViewById(R.id.get_commission_card).performClick();
		Host.runServices();
		assertEquals("10.00", text(tariff, R.id.txt_summ) + text(tariff, R.id.txt_penny));
	}
}
