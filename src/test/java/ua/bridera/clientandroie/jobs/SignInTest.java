/*
 * Covers sign-in on the launch screen with Host.enter and Host.signIn, the activation-code dialog,
 * the saved-account path and sign-out. It reads the app's state back from UtilPref, its database
 * and the broadcasts sent. Server replies come only when Host.runServices runs, so a refusal
 * checked without it, such as a bad phone number, comes from the screen itself. Numbers are stored
 * with 38 in front, and only a sign-in with the save flag keeps an AuthId.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ua.bridera.clientandroie.App;
import ua.bridera.clientandroie.ConstIntents;
import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPrivateOffice;
import ua.bridera.clientandroie.dialogs.DialogActivation;
import ua.bridera.clientandroie.stub.StubServer;
import ua.bridera.clientandroie.utils.UtilPref;

/** Job 3: sign-in, app activation by SMS code, staying signed in, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@BeforeClass
	public static void start() {
		Host.start();
	}

	@Test
	public void signInWithActivation() {
		Activity main = Host.signIn("0672220001", false);
		assertTrue(main instanceof ActPrivateOffice);
		UtilPref pref = new UtilPref(main);
		// 0672220001 is stored as 380672220001; activation gave an AppId, and there is no AuthId
		// because the account was not saved.
		assertEquals("380672220001", pref.getTelNomber());
		assertFalse(pref.getAppId().isEmpty());
		assertEquals("", pref.getAuthId());
	}

	@Test
	public void refusals() {
		StubServer.addUser("0672220002", "user@mail.test", "secret1");
		Application app = RuntimeEnvironment.getApplication();
		Activity act = Host.launch();
		EditText pass = (EditText) act.findViewById(R.id.pass);
		// The first tap on the lock shows the password as plain text; the second masks it again.
		act.findViewById(R.id.lock_field).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT, pass.getInputType());
		act.findViewById(R.id.lock_field).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType());

		// A nine-digit number is refused by the screen, and no service starts.
		Host.enter(act, "067222000", "secret1");
		assertEquals("Номер телефона указан не верно", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());

		// The right number with the wrong password is refused by the server, and no activation
		// dialog opens.
		Host.enter(act, "0672220002", "secret2");
		Host.runServices();
		assertEquals("Неверный номер телефона или пароль", ShadowToast.getTextOfLatestToast());
		assertNull(Host.next(act, DialogActivation.class));

		Host.enter(act, "0672220002", "secret1");
		Host.runServices();
		Activity dialog = Host.next(act, DialogActivation.class);
		((EditText) dialog.findViewById(R.id.code)).setText(Screens.wrong(StubServer.lastCode("0672220002")));
		dialog.findViewById(R.id.btnOk).performClick();
		Host.runServices();
		assertEquals("Неверный код активации", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isFinishing());
	}

	@Test
	public void savedAccountReauthenticatesAndSignOutClearsIt() {
		String phone = "0672220003";
		// true saves the account, so an AuthId is kept.
		Host.signIn(phone, true);
		UtilPref pref = new UtilPref(RuntimeEnvironment.getApplication());
		assertFalse(pref.getAuthId().isEmpty());

		// a later start shows the saved account and signs in by its AuthId
		Activity act = Host.launch();
		// With a saved account, the launch screen hides the password and shows the stored number;
		// enter signs in by AuthId.
		assertEquals(View.GONE, act.findViewById(R.id.pass).getVisibility());
		assertEquals("380672220003", ((TextView) act.findViewById(R.id.txt_name)).getText().toString());
		act.findViewById(R.id.enter).performClick();
		Host.runServices();
		Activity main = Host.next(act, ActPrivateOffice.class);
		assertNotNull(main);

		// the session ends on the server; the profile update re-authenticates and is replayed
		StubServer.expireSessions();
		StubServer.deposit(phone, "500.00");
		shadowOf(main).clickMenuItem(R.id.update);
		Host.runServices();
		// After expireSessions, the update still ends with one event-2 broadcast with status TRUE
		// and no event-21 broadcast. The balance deposited after expiry reaches the database, so
		// the update went through.
		assertEquals(1, results(2, "TRUE"));
		assertEquals(0, results(21, null));
		Cursor c = ((App) RuntimeEnvironment.getApplication()).getDb().rawQuery("SELECT Balance FROM wallets", null);
		assertTrue(c.moveToFirst());
		assertEquals("500.00", c.getString(0));
		c.close();

		// sign-out returns to the sign-in screen with the account cleared
		shadowOf(main).clickMenuItem(R.id.exit);
		Host.runServices();
		Intent back = shadowOf(main).getNextStartedActivity();
		// Sign-out starts the sign-in screen again with action IN_Act; Host.newIntent delivers
		// that intent to the existing act, which clears its form.
		assertEquals(ConstIntents.IN_Act, back.getAction());
		Host.newIntent(act, back);
		assertEquals("", pref.getAuthId());
		assertFalse(pref.getMustSavePass());
		assertEquals(View.VISIBLE, act.findViewById(R.id.pass).getVisibility());
		assertFalse(((CheckBox) act.findViewById(R.id.chk_must_save)).isChecked());

		// the next start asks for the password again
		act = Host.launch();
		assertEquals(View.VISIBLE, act.findViewById(R.id.pass).getVisibility());
		act.findViewById(R.id.enter).performClick();
		// The password field is shown again and left empty, so enter is refused locally: a
		// password needs at least 6 characters.
		assertEquals("Длина пароля минимум 6 символов", ShadowToast.getTextOfLatestToast());
	}

	/** How many result broadcasts of this event (and status, unless null) the services sent. */
	private static int results(int event, String status) {
		// Intents without an EVENT extra count as event 0, and STATUS is compared only when status
		// is given.
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (i.getIntExtra("EVENT", 0) == event && (status == null || status.equals(i.getStringExtra("STATUS"))))
				n++;
		return n;
	}
}
