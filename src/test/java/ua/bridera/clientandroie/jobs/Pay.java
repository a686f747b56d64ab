/*
 * Helpers the tests call to walk one step of the payment flow at a time: open a service's form,
 * fill fields or a meter reading, tap Next to reach the instrument choice, pick a wallet or card,
 * then pay and confirm with the SMS code. Each step taps a view and runs pending services through
 * Host where the server is involved. It returns the screen that step opened, so the calls chain in
 * flow order, as in check, choose, payWithSmsCode.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;

import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPayment1Insert;
import ua.bridera.clientandroie.activities.ActPayment2Choose;
import ua.bridera.clientandroie.activities.ActPayment3Code;
import ua.bridera.clientandroie.activities.ActPayment4Result;
import ua.bridera.clientandroie.dialogs.DialogConfirmCode;
import ua.bridera.clientandroie.dialogs.DialogMeter;
import ua.bridera.clientandroie.stub.StubServer;

/**
 * What a user does on the payment screens (jobs 6 and 8).
 */
final class Pay {

	private Pay() {
	}

	/** Taps the service in the main screen's services list; returns its payment form. */
	static ActPayment1Insert openService(Activity office, String shortName) {
		// Finds the row whose short_name column matches, such as "kyivstar" or "gas".
		Screens.tap((ListView) office.findViewById(R.id.list_services), "short_name", shortName);
		return next(office, ActPayment1Insert.class);
	}

	/** The screen of this class that from started, opened over it (Host pauses from). */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		T next = Host.next(from, cls);
		// The failure message quotes the latest toast, so whatever the app last said appears
		// beside the missing screen.
		if (next == null)
			throw new AssertionError("no " + cls.getSimpleName() + " opened; toast: "
					+ org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		return next;
	}

	/** The order check of the utility account; returns the screen it opens. */
	static <T extends Activity> T bill(Activity main, String service, String account, Class<T> next) {
		ActPayment1Insert form = openService(main, service);
		// A form reached this way shows no amount field, and only the account is typed before
		// Next.
		assertEquals(View.GONE, form.findViewById(R.id.amount).getVisibility());
		field(form, "Account").setText(account);
		form.findViewById(R.id.next).performClick();
		Host.runServices();
		return next(form, next);
	}

	/** Opens the meter of the list in DialogMeter. */
	static Activity meter(Activity communal) {
		ListView meters = (ListView) communal.findViewById(R.id.list_meters);
		// Only the first meter in the list is opened.
		meters.performItemClick(null, 0, 0);
		return next(communal, DialogMeter.class);
	}

	/** The new reading, the old one plus diff, typed into the meter. */
	static void read(Activity meter, int diff) {
		BigDecimal old = new BigDecimal(Screens.text(meter, R.id.old));
		// For example, an old reading of 1520 with diff 10 types 1530; toPlainString keeps the
		// text free of exponent notation.
		type(meter, R.id.current, old.add(BigDecimal.valueOf(diff)).toPlainString());
	}

	/** Taps Next on the form (the order check, or a utility bill's commission); returns the instrument choice. */
	static ActPayment2Choose check(Activity form) {
		form.findViewById(R.id.next).performClick();
		Host.runServices();
		return next(form, ActPayment2Choose.class);
	}

	/** Taps the wallet or the card ("wallet", "card") in the list; returns the pay screen. */
	static ActPayment3Code choose(Activity choose, String type) {
		ListView list = (ListView) choose.findViewById(R.id.list_instruments);
		for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
			// Rows are built afresh to read the instrument-type tag, and the first matching row is
			// clicked with its own position and id.
			View row = list.getAdapter().getView(pos, null, list);
			if (type.equals(row.getTag(R.id.idInstrumentType))) {
				list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
				return next(choose, ActPayment3Code.class);
			}
		}
		// Reached only when no row carries that type.
		throw new AssertionError("no " + type + " instrument");
	}

	/**
	 * Taps Pay on the wallet payment and confirms it with the code the server sent by SMS; returns
	 * the result screen.
	 */
	static ActPayment4Result payWithSmsCode(ActPayment3Code code, String phone) {
		code.findViewById(R.id.next).performClick();
		Host.runServices();
		Activity confirm = next(code, DialogConfirmCode.class);
		((EditText) confirm.findViewById(R.id.code)).setText(StubServer.lastCode(phone));
		// The code typed just above is the one the stub server last issued for this phone; OK
		// sends it.
		confirm.findViewById(R.id.btnOk).performClick();
		Host.runServices();
		// The finished dialog is handed back to the pay screen before the result screen it opens
		// is looked up.
		Host.finished(code, confirm);
		return next(code, ActPayment4Result.class);
	}

	/** The drawn field of the provider's form with this name. */
	static EditText field(Activity form, String name) {
		return (EditText) form.findViewById(R.id.ll_fields).findViewWithTag(name);
	}

	/** The button drawn beside that field (contacts or catalogue). */
	static View fieldButton(Activity form, String name) {
		// Child 1 of the field's parent is taken as the button, so the field must sit in a group
		// where the button comes second.
		return ((ViewGroup) field(form, name).getParent()).getChildAt(1);
	}

	/**
	 * The user types text into the screen's field: it takes the focus first (Robolectric's
	 * Activity.getCurrentFocus is what the shadow was told).
	 */
	static void type(Activity a, int id, String text) {
		EditText edit = (EditText) a.findViewById(id);
		edit.requestFocus();
		shadowOf(a).setCurrentFocus(edit);
		edit.setText(text);
	}

	/** The screen's total (txt_summ + txt_penny outside its list, whose rows have the same ids). */
	static String total(Activity a) {
		ViewGroup root = (ViewGroup) a.findViewById(android.R.id.content);
		// Both parts are searched for outside any ListView, so a row's txt_summ is never picked
		// up; an id that is not found adds "null".
		return find(root, R.id.txt_summ) + find(root, R.id.txt_penny);
	}

	private static String find(ViewGroup group, int id) {
		// Depth-first search: the first view with the id wins, and ListViews are never entered.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getId() == id)
				return ((TextView) child).getText().toString();
			if (child instanceof ViewGroup && !(child instanceof ListView)) {
				String text = find((ViewGroup) child, id);
				if (text != null)
					return text;
			}
		}
		// Null when no view outside the list rows has the id.
		return null;
	}
}
