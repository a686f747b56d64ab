/*
 * Job 15: support (mail, call, market, about, what's new), the rating prompt, what's new
 * after an update. The apps the app hands over to are played here: the test reads the intent.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPrivateOffice;
import ua.bridera.clientandroie.dialogs.DialogNew;
import ua.bridera.clientandroie.dialogs.DialogRating;
import ua.bridera.clientandroie.dialogs.DialogSupport;
import ua.bridera.clientandroie.utils.Util;
import ua.bridera.clientandroie.utils.UtilPref;

@RunWith(RobolectricTestRunner.class)
public class SupportRatingNewsTest {

	/**
	 * This is the app's own store page. Both the support list's store row and the rating prompt's
	 * OK must open exactly this URI.
	 */
	private static final String MARKET = "market://details?id=ua.bridera.clientandroie";

	@BeforeClass
	public static void host() {
		Host.start();
	}

	@Test
	public void supportActionsHandOver() {
		// Signs in with the save option off. runServices lets the work queued by the sign-in
		// finish before the side menu is used.
		ActPrivateOffice main = (ActPrivateOffice) Host.signIn("0679240001", false);
		Host.runServices();
		Activity support = support(main);
		// The main screen's support list has six rows, picked below by position: 0 and 1 are the
		// two mail rows, 2 is call, 3 is store, 4 is about, and 5 is what's new.
		assertEquals(6, ((ListView) support.findViewById(R.id.list_support)).getCount());

		// Row 0 wraps the mail in a chooser, so the ACTION_SEND intent itself is the chooser's
		// EXTRA_INTENT.
		Intent chooser = pick(support, 0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The mail body must end with the labelled value of Util.id(main).
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("ID приложения:\n" + Util.id(main)));
		// Every pick needs a fresh support dialog, because picking a row closes the dialog (pick
		// asserts isFinishing).
		mail = pick(support(main), 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "helpdesk@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// no dialer: the user is told; with one, it gets the number
		assertNull(pick(support(main), 2));
		assertEquals("Данное устройство не может совершать звонки", ShadowToast.getTextOfLatestToast());
		installDialer();
		Intent dial = pick(support(main), 2);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0440000000", dial.getDataString());

		// no store app: the user is told; with one, it gets the app's page
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(pick(support(main), 3));
		assertEquals("Не найдено приложение магазина", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		Intent market = pick(support(main), 3);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(MARKET, market.getDataString());

		// Rows 4 and 5 hand over to the app's own screens, so the returned intent is opened with
		// Host.open to inspect what it shows.
		Activity info = Host.open(pick(support(main), 4));
		assertEquals("О системе и тарифы", ((TextView) info.findViewById(R.id.dialog_title)).getText().toString());
		info.findViewById(R.id.btnOk).performClick();
		assertTrue(info.isFinishing());
		Activity news = Host.open(pick(support(main), 5));
		assertTrue(news instanceof DialogNew);

		// the sign-in screen's support leaves out the rating
		Activity act = Host.launch();
		act.findViewById(R.id.support).performClick();
		support = Host.next(act, DialogSupport.class);
		ListView list = (ListView) support.findViewById(R.id.list_support);
		assertEquals(5, list.getCount());
		assertEquals("О системе и тарифах", ((TextView) list.getChildAt(3).findViewById(R.id.txt_name)).getText().toString());
	}

	@Test
	public void ratingLaterAsksAgainAndNowOpensTheMarket() {
		// Three payments are counted before sign-in, enough for the main screen to open the rating
		// prompt straight away.
		acceptedPayments(3);
		ActPrivateOffice main = (ActPrivateOffice) Host.signIn("0679240002", false);
		Activity rating = Host.next(main, DialogRating.class);
		// Later closes the prompt but keeps it due: when the main screen comes to the front again,
		// it opens the prompt once more.
		rating.findViewById(R.id.btnLater).performClick();
		assertTrue(rating.isFinishing());
		rating = back(main);
		assertTrue(rating instanceof DialogRating);

		// OK hands over to the store page. After that, returning to the main screen opens no
		// prompt.
		rating.findViewById(R.id.btnOk).performClick();
		assertEquals(MARKET, started(rating).getDataString());
		assertNull(back(main));

		// with no store app the user is told, and the prompt closes
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The prompt is opened directly here, because after OK the main screen no longer opens it.
		rating = Host.open(new Intent(main, DialogRating.class));
		rating.findViewById(R.id.btnOk).performClick();
		assertEquals("Не найдено приложение магазина", ShadowToast.getTextOfLatestToast());
		assertTrue(rating.isFinishing());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
	}

	@Test
	public void ratingNeverStaysSilent() {
		acceptedPayments(3);
		ActPrivateOffice main = (ActPrivateOffice) Host.signIn("0679240003", false);
		Activity rating = Host.next(main, DialogRating.class);
		shadowOf(main).clearNextStartedActivities();
		// Cancel starts nothing. Even a fourth counted payment does not bring the prompt back on
		// return.
		rating.findViewById(R.id.btnCancel).performClick();
		assertNull(started(rating));
		acceptedPayments(4);
		assertNull(back(main));
	}

	@Test
	public void whatsNewShownOnceAfterUpdate() {
		// installed: shown at the first start, not at the next
		Activity act = Host.launch();
		// The first launch after install opens what's new, and OK closes it.
		Host.next(act, DialogNew.class).findViewById(R.id.btnOk).performClick();
		act.finish(); // the user leaves the sign-in screen
		// The record of started activities is cleared, so a null from started on the next launch
		// means that launch opened nothing.
		shadowOf(act).clearNextStartedActivities();
		act = Host.launch();
		assertNull(started(act));
		act.finish();

		// the app is updated: shown once more
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Raising versionCode in the package manager's own record plays an update, and the next
		// launch opens what's new again.
		PackageInfo info = shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		info.versionCode = info.versionCode + 1;
		act = Host.launch();
		Activity news = Host.next(act, DialogNew.class);
		assertEquals("Что нового", ((TextView) news.findViewById(R.id.dialog_title)).getText().toString());
	}

	/** The support button of the main screen's side menu opens the support dialog. */
	private static Activity support(ActPrivateOffice main) {
		// Runs main-looper tasks due within the next 100 ms before the side menu's state is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The home item is clicked only when the menu is not already showing, so the support
		// button is reachable.
		if (!main.getSlidingMenu().isMenuShowing())
			shadowOf(main).clickMenuItem(android.R.id.home);
		main.findViewById(R.id.btn_support).performClick();
		return Host.next(main, DialogSupport.class);
	}

	/** Picks a row of the support dialog, which closes; returns what it handed over, if anything. */
	private static Intent pick(Activity support, int pos) {
		// getChildAt(pos) needs the row to be laid out; the item id comes from the list's adapter.
		ListView list = (ListView) support.findViewById(R.id.list_support);
		// Clearing first means that a null result shows this row started nothing.
		shadowOf(support).clearNextStartedActivities();
		list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
		assertTrue(support.isFinishing());
		return started(support);
	}

	/** The screen or app the app started last, null if none since the list was cleared. */
	private static Intent started(Activity from) {
		// This entry also records plain startActivity calls, with the intent in its intent field.
		// Each call takes the next entry off the record.
		ShadowActivity.IntentForResult last = shadowOf(from).getNextStartedActivityForResult();
		return last == null ? null : last.intent;
	}

	private static void installDialer() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The activity must be known to the package manager before a filter can be attached to it.
		ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
		shadowOf(pm).addActivityIfNotPresent(dialer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
		// For an implicit start the filter needs the DEFAULT category, and the tel scheme matches
		// the call row's data.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("tel");
		shadowOf(pm).addIntentFilterForActivity(dialer, filter);
	}

	/** Payments the server accepted, as the payment result screen counts them. */
	private static void acceptedPayments(int count) {
		// Each setRatingNeedCounter call counts one payment, so calling it count times builds up
		// the total.
		for (int i = 0; i < count; i++)
			new UtilPref(RuntimeEnvironment.getApplication()).setRatingNeedCounter();
	}

	/**
	 * The dialog over the main screen closes, the main screen comes to the front again; returns the
	 * rating prompt it opens then, if any.
	 */
	private static Activity back(ActPrivateOffice main) {
		// Clearing first means that a null result shows the return opened no rating prompt.
		shadowOf(main).clearNextStartedActivities();
		// Returning to the main screen is the moment the prompt can reopen, so Host.next is asked
		// for a DialogRating right after it.
		Host.back(main);
		return Host.next(main, DialogRating.class);
	}
}
