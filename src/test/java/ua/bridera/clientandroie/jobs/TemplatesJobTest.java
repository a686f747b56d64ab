/*
 * Drives the templates section through the app's own screens. It covers adding a template from a
 * filled payment form, editing it with a reminder, deleting it, and sorting the list three ways.
 * It also covers reading a saved reminder back, refusing an empty name, paying from a template,
 * duplicating a template, and installing a home-screen shortcut. Each test signs in with a
 * different login, so each starts from an empty list. TemplateSteps performs the steps,
 * Screens.rowText and Screens.rows read list rows, and orderIcon reads which resource the order
 * item's icon was made from.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.bridera.clientandroie.jobs.Screens.rowText;
import static ua.bridera.clientandroie.jobs.Screens.rows;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.internal.view.menu.MenuView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPayment1Insert;
import ua.bridera.clientandroie.dialogs.DialogDelete;

/**
 * Job 9: templates, from a filled payment form to the list the stand-in returns.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplatesJobTest {

	@BeforeClass
	public static void server() {
		Host.start();
	}

	@Test
	public void addEditDeleteShowInList() {
		Activity main = Host.signIn("0671110001", false);
		TemplateSteps.add(main, "kyivstar", "Phone", "0671234567", "25", "Мой телефон");
		ListView list = TemplateSteps.templates(main);
		assertEquals(1, list.getCount());
		assertEquals("Мой телефон", rowText(list, 0, R.id.txt_name));
		assertEquals("25", rowText(list, 0, R.id.txt_summ));
		// There is no reminder yet, so the comment view of the row is empty and rowText returns
		// null.
		assertNull(rowText(list, 0, R.id.txt_comment));

		// long tap, "Редактировать": a reminder every 3 days from 17.05.2031
		Activity edit = TemplateSteps.longTap(main, list, 0, 1);
		TemplateSteps.reminder(edit, 3, 2031, 5, 17);
		TemplateSteps.save(edit, "Телефон мамы");
		Host.back(main);
		assertEquals(1, list.getCount());
		assertEquals("Телефон мамы", rowText(list, 0, R.id.txt_name));
		// The row's comment now shows the reminder's start date as day.month.year.
		assertEquals("Напоминание: 17.05.2031", rowText(list, 0, R.id.txt_comment));

		// long tap, "Удалить", confirmed
		Activity delete = TemplateSteps.longTap(main, list, 0, 2);
		// Menu item 2 leads to a DialogDelete confirmation, and OK removes the only template.
		assertEquals(DialogDelete.class, delete.getClass());
		delete.findViewById(R.id.btnOk).performClick();
		Host.finished(main, delete);
		assertEquals(0, list.getCount());
	}

	@Test
	public void orderTypesSortTheList() {
		Activity main = Host.signIn("0671110002", false);
		// Of the three templates, two have reminders (every 7 and every 2 days) and one has none.
		// Their names make the simple order alphabetical.
		Activity form = TemplateSteps.templateForm(Pay.openService(main, "kyivstar"), "Phone", "0671234567", "10");
		TemplateSteps.reminder(form, 7, 2031, 6, 1);
		TemplateSteps.save(form, "А телефон");
		TemplateSteps.add(main, "internet", "Account", "12345", "100", "Б интернет");
		form = TemplateSteps.templateForm(Pay.openService(main, "kyivstar"), "Phone", "0971234567", "20");
		TemplateSteps.reminder(form, 2, 2031, 3, 1);
		TemplateSteps.save(form, "В телефон");
		Host.back(main);
		ListView list = TemplateSteps.templates(main);
		assertEquals("А телефон, Б интернет, В телефон", rows(list, "name"));
		// The default order is simple, with icon order1.
		assertEquals(R.drawable.ic_action_order1, orderIcon(main));

		shadowOf(main).clickMenuItem(R.id.order_group);
		Host.idle();
		// Group order puts the internet template first; only the first row is checked here.
		assertEquals("Б интернет", rowText(list, 0, R.id.txt_name));
		assertEquals(R.drawable.ic_action_order2, orderIcon(main));

		shadowOf(main).clickMenuItem(R.id.order_notify);
		Host.idle();
		// Reminder order puts the template whose reminder starts earliest first and the template
		// with no reminder last.
		assertEquals("В телефон, А телефон, Б интернет", rows(list, "name"));
		assertEquals(R.drawable.ic_action_order_notify, orderIcon(main));
		// the order is kept: back on the screen, the list and the icon are as chosen
		Host.back(main);
		// The chosen order and its icon survive leaving the screen and coming back.
		assertEquals("В телефон, А телефон, Б интернет", rows(list, "name"));
		assertEquals(R.drawable.ic_action_order_notify, orderIcon(main));

		shadowOf(main).clickMenuItem(R.id.order_simple);
		Host.idle();
		assertEquals("А телефон, Б интернет, В телефон", rows(list, "name"));
	}

	@Test
	public void everyNDaysReadBackAndEmptyNameRefused() {
		Activity main = Host.signIn("0671110003", false);
		Activity form = TemplateSteps.templateForm(Pay.openService(main, "kyivstar"), "Phone", "0671234567", "15");
		TemplateSteps.reminder(form, 5, 2031, 2, 10);
		// An empty name is refused with a toast and the form stays open. The next save, with a
		// name, closes it.
		TemplateSteps.save(form, "");
		assertEquals("Длина названия шаблона минимум 1 символ", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		TemplateSteps.save(form, "Телефон");
		assertTrue(form.isFinishing());
		Host.back(main);
		ListView list = TemplateSteps.templates(main);
		assertEquals(1, list.getCount());

		Activity edit = TemplateSteps.longTap(main, list, 0, 1);
		// The saved period and start date are read back onto the buttons, with a space on each
		// side of the text.
		assertEquals(" Каждые 5 дн. ", ((Button) edit.findViewById(R.id.sel_period)).getText().toString());
		assertEquals(" 10.02.2031 ", ((Button) edit.findViewById(R.id.sel_date)).getText().toString());
		edit.findViewById(R.id.sel_period).performClick();
		Activity periods = Host.next(edit);
		ListView rows = (ListView) periods.findViewById(R.id.list_period_chooser);
		View row = rows.getAdapter().getView(4, null, rows);
		// The period dialog reopens with row 4 checked and the saved count in its field.
		assertTrue(((RadioButton) row.findViewById(R.id.rb_selected)).isChecked());
		assertEquals("5", ((EditText) row.findViewWithTag(R.id.idEdtNumber)).getText().toString());
		assertFalse(row.hasFocusable()); // or the row would get no clicks
	}

	@Test
	public void payFromTemplateAndShortcutAfterSignIn() {
		Activity main = Host.signIn("0671110004", false);
		TemplateSteps.add(main, "kyivstar", "Phone", "0671234567", "25", "Мой телефон");
		ListView list = TemplateSteps.templates(main);
		// A plain tap on the template opens its payment form filled from it. The amount comes back
		// with two decimals, so 25 becomes 25.00.
		list.performItemClick(null, 0, 0);
		ActPayment1Insert pay = Host.next(main, ActPayment1Insert.class);
		TemplateSteps.assertFilled(pay, "Мой телефон", "0671234567", "25.00");

		// its menu: "Дублировать шаблон" saves a copy
		shadowOf(pay).clickMenuItem(R.id.dublicate_template);
		// Duplicate opens the template form again. Saving it under a new name adds a second
		// template, and Копия sorts before Мой in simple order.
		TemplateSteps.save(Host.next(pay), "Копия");
		Host.back(main);
		assertEquals("Копия, Мой телефон", rows(list, "name"));

		shadowOf(pay).clickMenuItem(R.id.create_shortcut);
		Application app = RuntimeEnvironment.getApplication();
		// The shortcut goes out as a broadcast to the launcher; the last broadcast sent is the one
		// this click made.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent install = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("Мой телефон", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNotNull(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));

		// the shortcut on the home screen opens the sign-in; after it, that template's payment
		Activity act = Host.open((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
		Host.enter(act, "0671110004", "secret1");
		Host.runServices();
		TemplateSteps.assertFilled(Host.next(act, ActPayment1Insert.class), "Мой телефон", "0671234567", "25.00");
	}

	/** The icon of the action bar's order item, as shown. */
	private static int orderIcon(Activity main) {
		// The order item is found as a view inside the window's decor view. The cast relies on the
		// action bar showing it as a menu item view.
		View item = main.getWindow().getDecorView().findViewById(R.id.order);
		// The resource the icon was created from tells which order is active.
		return shadowOf(((MenuView.ItemView) item).getItemData().getIcon()).getCreatedFromResId();
	}
}
