/*
 * Job 4: the main screen after sign-in, its side menu switching the sections, each with
 * its own action-bar menu, "update" reloading the profile, the logos fetched from the server, the
 * first section chosen in the settings.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.bridera.clientandroie.jobs.Screens.find;
import static ua.bridera.clientandroie.jobs.Screens.text;

import java.io.File;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.ActionMenuView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ua.bridera.clientandroie.App;
import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPrivateOffice;
import ua.bridera.clientandroie.dialogs.DialogFirstFragment;
import ua.bridera.clientandroie.fragments.FrNotifications;
import ua.bridera.clientandroie.fragments.FrServices;
import ua.bridera.clientandroie.fragments.FrSettings;
import ua.bridera.clientandroie.fragments.FrTemplates;
import ua.bridera.clientandroie.fragments.FrTerminals;
import ua.bridera.clientandroie.fragments.FrWalletsCards;
import ua.bridera.clientandroie.stub.StubServer;

/**
 * Each test signs in its own phone number, and the stub server calls here are keyed by that phone.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Folder of logo files the app keeps; the logo test deletes a file here and checks which files
	 * exist after services run.
	 */
	private static final File IMAGES = new File(Host.DATA, "images");

	@BeforeClass
	public static void host() {
		Host.start();
	}

	@Test
	public void signInSwitchSectionsAndUpdateProfile() {
		String phone = "0679130001";
		// Sign-in leaves the main screen on the services section, which is the first section the
		// settings show until it is changed.
		ActPrivateOffice main = (ActPrivateOffice) Host.signIn(phone, false);
		Host.runServices();
		assertTrue(content(main) instanceof FrServices);
		assertEquals("Список услуг", main.getSupportActionBar().getTitle());
		assertNotNull(bar(main).findItem(R.id.update));

		// Side-menu rows are counted from 1 here: 3 opens wallets and cards, 2 templates, 5
		// terminals, 6 notifications and 1 services.
		section(main, 3);
		assertTrue(content(main) instanceof FrWalletsCards);
		assertEquals("Кошельки и карты", main.getSupportActionBar().getTitle());

		// cash paid in at a terminal shows after "update" reloads the profile
		StubServer.deposit(phone, "500.00");
		assertTrue(shadowOf(main).clickMenuItem(R.id.update));
		Host.runServices();
		// The reload's results are posted to the main looper, so idling lets them reach the wallet
		// view before it is read.
		idleMenu();
		// txt_summ alone reads 500 for the 500.00 deposit; Pay.total pairs it with txt_penny for
		// the full figure.
		assertEquals("500", text(main, R.id.txt_summ));

		section(main, 2);
		assertTrue(content(main) instanceof FrTemplates);
		assertNotNull(bar(main).findItem(R.id.order));
		section(main, 5);
		assertTrue(content(main) instanceof FrTerminals);
		assertNotNull(bar(main).findItem(R.id.update_term));
		// Each section replaces the action-bar menu, so the profile's update item is gone while
		// terminals are shown.
		assertNull(bar(main).findItem(R.id.update));
		section(main, 6);
		assertTrue(content(main) instanceof FrNotifications);
		assertNotNull(bar(main).findItem(R.id.update_notifications));
		section(main, 1);
		assertTrue(content(main) instanceof FrServices);
		assertNotNull(bar(main).findItem(R.id.scanQR));
		// Settings is reached through its button inside the open side menu, not through a list
		// row.
		openMenu(main);
		main.findViewById(R.id.btn_settings).performClick();
		idleMenu();
		assertTrue(content(main) instanceof FrSettings);
		assertEquals("Настройки", main.getSupportActionBar().getTitle());
	}

	@Test
	public void profileOfUnchangedVersionIsNotReparsed() {
		// The first list caption is edited directly in the database, so a reparse would visibly
		// overwrite it.
		ActPrivateOffice main = (ActPrivateOffice) Host.signIn("0679130002", false);
		Host.runServices();
		((App) main.getApplication()).getDb().execSQL(
				"UPDATE services SET value=? WHERE menu_id=11 AND name_property='Caption'", new Object[] { "Киевстар (прежний)" });

		// the server's catalogue has the version the app loaded last: the list keeps its rows
		shadowOf(main).clickMenuItem(R.id.update);
		Host.runServices();
		// The reload still reports success; the caption kept below shows that the catalogue rows
		// were left alone.
		assertEquals("Профиль обновлён", ShadowToast.getTextOfLatestToast());
		assertEquals("Киевстар (прежний)", serviceName(main, 1));
	}

	@Test
	public void firstSectionChosenInSettingsOpensOnNextStart() {
		String phone = "0679130003";
		ActPrivateOffice main = (ActPrivateOffice) Host.signIn(phone, false);
		Host.runServices();
		openMenu(main);
		main.findViewById(R.id.btn_settings).performClick();
		idleMenu();
		// Until it is changed, the first section named in settings is the services list.
		assertEquals("Список услуг", text(main, R.id.btn_first_menu));
		main.findViewById(R.id.btn_first_menu).performClick();
		Activity dialog = Host.next(main, DialogFirstFragment.class);
		ListView list = (ListView) dialog.findViewById(R.id.list_menu_first_fragment);
		// Position 1, the second entry, is the templates section that the label then shows.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertTrue(dialog.isFinishing());
		// The dialog has finished itself on the pick; its finish is handed back to the main screen
		// before the label is read.
		Host.finished(main, dialog);
		assertEquals("Шаблоны", text(main, R.id.btn_first_menu));

		// the next start opens the templates
		Activity act = Host.launch();
		Host.enter(act, phone, "secret1");
		Host.runServices();
		main = Host.next(act, ActPrivateOffice.class);
		assertTrue(content(main) instanceof FrTemplates);
		assertNotNull(bar(main).findItem(R.id.order));
		// back: a warning first, the second back leaves the app
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// Finishing the main screen also finishes the launch screen under it, as the next line
		// checks.
		Host.finished(act, main);
		assertTrue(act.isFinishing());
	}

	@Test
	public void missingLogosAreFetchedAndOneTheServerLacksKeepsThePlaceholder() {
		ActPrivateOffice main = (ActPrivateOffice) Host.signIn("0679130004", false);
		// before the app looks for missing logos: one is not on the phone, one the server lacks
		App app = (App) main.getApplication();
		// Every service whose Icon is gas now names absent, a logo the stub server does not have.
		app.getDb().execSQL("UPDATE services SET value=? WHERE name_property='Icon' AND value=?",
				new Object[] { "absent", "gas" });
		// The delete must succeed, so sign-in has already put this logo on disk.
		assertTrue(new File(IMAGES, "kyivstar.png").delete());
		Host.runServices();
		// The deleted file is fetched again, while nothing is written for the name the server
		// lacks.
		assertTrue(new File(IMAGES, "kyivstar.png").exists());
		assertFalse(new File(IMAGES, "absent.png").exists());

		// the list shows them when it is drawn again
		section(main, 3);
		// Coming back to the services section redraws its list from the files now on disk.
		section(main, 1);
		assertTrue(logo(main, 1) instanceof BitmapDrawable);
		// The row whose icon the server lacks keeps the placeholder drawable.
		assertEquals(R.drawable.ic_logo_empty, shadowOf(logo(main, 3)).getCreatedFromResId());
	}

	private static String serviceName(ActPrivateOffice main, int row) {
		return ((TextView) serviceRow(main, row).findViewById(R.id.txt_name)).getText().toString();
	}

	private static Drawable logo(ActPrivateOffice main, int row) {
		return ((ImageView) serviceRow(main, row).findViewById(R.id.img_logo)).getDrawable();
	}

	private static View serviceRow(ActPrivateOffice main, int row) {
		// getChildAt sees only rows that are laid out, so the list is idled before a row is taken;
		// row counts from 1.
		Host.idle();
		idleMenu();
		return ((ListView) main.findViewById(R.id.list_services)).getChildAt(row - 1);
	}

	private static Fragment content(ActPrivateOffice main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The user opens the side menu with the home button and taps a row. */
	private static void section(ActPrivateOffice main, int row) {
		openMenu(main);
		tap(main, row);
	}

	private static void openMenu(ActPrivateOffice main) {
		idleMenu();
		// The home button toggles the sliding menu, and the assertion after idling confirms that
		// it opened.
		shadowOf(main).clickMenuItem(android.R.id.home);
		idleMenu();
		assertTrue(main.getSlidingMenu().isMenuShowing());
	}

	private static void tap(ActPrivateOffice main, int row) {
		ListView menu = (ListView) main.findViewById(R.id.lv_menu);
		// Position and id are both row minus one, matching the 1-based rows the tests pass.
		menu.performItemClick(menu.getChildAt(row - 1), row - 1, menu.getItemIdAtPosition(row - 1));
		// A section switch may start services, which run before the new fragment is examined.
		Host.runServices();
		idleMenu();
		Host.idle();
	}

	private static void idleMenu() {
		// Advances the paused main looper by 100 ms and runs whatever falls due, so posted or
		// delayed menu work settles.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The action bar's menu as the screen shows it. */
	private static Menu bar(Activity a) {
		// These are the items the bar actually shows, so findItem returns null for an item the
		// current section does not offer.
		ActionMenuView view = find(a.getWindow().getDecorView(), ActionMenuView.class);
		return view.getMenu();
	}
}
