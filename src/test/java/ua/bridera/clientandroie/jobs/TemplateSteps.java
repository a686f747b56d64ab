/*
 * Test code: the user's steps with templates (jobs 9 and 16) through the app's own screens.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.simonvt.datepicker.DatePicker;

import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPayment1Insert;

/**
 * Stateless steps shared by the template tests. Each step acts through clicks and returns the
 * screen it leads to, so steps chain the way add does.
 */
final class TemplateSteps {

	/**
	 * No instances; every step is static.
	 */
	private TemplateSteps() {
	}

	/** Fills the form's one field and amount and taps "ШАБЛОН": the template form. */
	static Activity templateForm(ActPayment1Insert pay, String field, String value, String amount) {
		((EditText) pay.findViewById(R.id.ll_fields).findViewWithTag(field)).setText(value);
		((EditText) pay.findViewById(R.id.amount)).setText(amount);
		// The field is looked up by its tag inside ll_fields, so the field name passed must match
		// that tag exactly.
		pay.findViewById(R.id.add_template).performClick();
		return Host.next(pay);
	}

	/** Names the template and saves it ("next"); the stand-in answers. */
	static void save(Activity form, String name) {
		((EditText) form.findViewById(R.id.template_name)).setText(name);
		form.findViewById(R.id.next).performClick();
		// Runs the queued services so the save has its answer before the caller checks the list or
		// a toast.
		Host.runServices();
	}

	/** Adds a template of a service from its filled payment form and goes back to the main screen. */
	static void add(Activity main, String shortName, String field, String value, String amount, String name) {
		// Pay.openService opens the service's payment form; the template form comes from that
		// form.
		save(templateForm(Pay.openService(main, shortName), field, value, amount), name);
		// Going back leaves the caller on the main screen, ready for the next step.
		Host.back(main);
	}

	/** Turns the reminder on by e-mail, every n days, from the date (month 1-12) picked. */
	static void reminder(Activity form, int days, int year, int month, int day) {
		((CheckBox) form.findViewById(R.id.chk_notify)).setChecked(true);
		((CheckBox) form.findViewById(R.id.chk_notify_email)).setChecked(true);
		// Both checkboxes are ticked first; the period and the date are then chosen in their own
		// dialogs.
		form.findViewById(R.id.sel_period).performClick();
		Activity periods = Host.next(form);
		ListView list = (ListView) periods.findViewById(R.id.list_period_chooser);
		// Row 4 is the every-n-days row, which has its own number field. getView builds a separate
		// copy of that row, and that same copy is the one passed to the click below.
		View row = list.getAdapter().getView(4, null, list);
		((EditText) row.findViewWithTag(R.id.idEdtNumber)).setText(String.valueOf(days));
		// Position and id are both 4. The click closes the period dialog, which Host.finished
		// checks.
		list.performItemClick(row, 4, 4);
		Host.finished(form, periods);
		form.findViewById(R.id.sel_date).performClick();
		Activity picker = Host.next(form);
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
		picker.findViewById(R.id.btnOk).performClick();
		Host.finished(form, picker);
	}

	/** Opens the templates section from the side menu: its list. */
	static ListView templates(Activity main) {
		// Item 1 of the side menu is the templates section.
		Screens.section(main, 1);
		return (ListView) main.findViewById(R.id.list_templates);
	}

	/** Long tap on a template and the choice of an item of its menu: the screen it opens. */
	static Activity longTap(Activity main, ListView list, int pos, int item) {
		// The long-click listener is called directly, with no row view and the position as the id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		Activity menu = Host.next(main);
		((ListView) menu.findViewById(R.id.list_menu_wallets_cards)).performItemClick(null, item, item);
		Host.finished(main, menu);
		return Host.next(main);
	}

	/** The payment form shows the template: its name, the field's value and the amount. */
	static void assertFilled(Activity pay, String name, String value, String amount) {
		assertEquals(name, ((TextView) pay.findViewById(R.id.txt_template)).getText().toString());
		// Only the field tagged Phone is read, so this check fits templates of services with that
		// field.
		assertEquals(value, ((EditText) pay.findViewById(R.id.ll_fields).findViewWithTag("Phone")).getText().toString());
		assertEquals(amount, ((EditText) pay.findViewById(R.id.amount)).getText().toString());
	}
}
