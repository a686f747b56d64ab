/*
 * Walks registration through ActRegistration, its contract and support links, the captcha and the
 * SMS code dialog, against StubServer. fill() types the form and taps next. send() and confirm()
 * run the services so the server answers, and only when the screen has finished do they hand it
 * back to the launching screen with Host.finished. The captcha and the codes are read back from
 * StubServer, and Screens.wrong makes wrong values of the same length, so the server, not the
 * screen, does the refusing.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ua.bridera.clientandroie.App;
import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPrivateOffice;
import ua.bridera.clientandroie.activities.ActRegistration;
import ua.bridera.clientandroie.dialogs.DialogInfo;
import ua.bridera.clientandroie.dialogs.DialogRegistrationCode;
import ua.bridera.clientandroie.dialogs.DialogRegistrationContract;
import ua.bridera.clientandroie.stub.StubServer;

/** Job 2: registration from the sign-in screen to a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@BeforeClass
	public static void start() {
		Host.start();
	}

	@Test
	public void newUserRegistersAndIsSignedIn() {
		Activity act = Host.launch();
		Activity reg = openRegistration(act);
		ImageView captcha = (ImageView) reg.findViewById(R.id.img_captha);
		// The captcha reaches the screen during openRegistration's runServices and is shown as a
		// bitmap.
		assertTrue(captcha.getDrawable() instanceof BitmapDrawable);

		// the contract link: the system opens the VIEW intent the click sends
		TextView link = (TextView) reg.findViewById(R.id.txt_contract);
		Spanned text = (Spanned) link.getText();
		// Clicking the first URL span sends a VIEW intent, which Host.next resolves to the app's
		// own contract screen.
		text.getSpans(0, text.length(), URLSpan.class)[0].onClick(link);
		Activity contract = Host.next(reg);
		assertTrue(contract instanceof DialogRegistrationContract);
		assertTrue(((TextView) contract.findViewById(R.id.txt_contract)).getText().toString()
				.startsWith("Договор об использовании платёжного сервиса"));

		// back on the form, the info screen, from the screen's support menu
		Host.back(reg);
		shadowOf(reg).clickMenuItem(R.id.support);
		Activity support = Host.next(reg);
		Screens.tap((ListView) support.findViewById(R.id.list_support), "name", "О системе и тарифах");
		assertTrue(Host.next(support) instanceof DialogInfo);
		Host.back(reg);

		// the password lock masks what was shown
		EditText pass = (EditText) reg.findViewById(R.id.edt_pass);
		reg.findViewById(R.id.lock_field).performClick();
		// After one tap on the lock, the password field has the masked input type.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType());

		// StubServer.lastCaptcha is the captcha just shown, so it is typed right.
		fill(reg, "0501110001", true, StubServer.lastCaptcha());
		send(act, reg);
		Activity code = Host.next(act, DialogRegistrationCode.class);
		confirm(act, code, StubServer.lastCode("0501110001"));
		assertNotNull(Host.next(act, ActPrivateOffice.class));
		// the confirmation signed the new user in: the user's wallet came with it
		Cursor c = ((App) RuntimeEnvironment.getApplication()).getDb().rawQuery("SELECT Number FROM wallets", null);
		assertTrue(c.moveToFirst());
		assertEquals("380501110001", c.getString(0));
		c.close();
	}

	@Test
	public void refusalsAndCodeAskedAgainOnLaterStart() {
		Activity act = Host.launch();
		Activity reg = openRegistration(act);

		// the contract box left unticked: refused by the screen, nothing sent
		fill(reg, "0501110002", false, StubServer.lastCaptcha());
		assertEquals("Для регистрации необходимо принять условия Публичного договора поставив галочку",
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// Read before the wrong attempt and typed again after it; the server still accepts it
		// then.
		String right = StubServer.lastCaptcha();
		fill(reg, "0501110002", true, Screens.wrong(right));
		send(act, reg);
		assertEquals("Неверно введены цифры с картинки", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());

		fill(reg, "0501110002", true, right);
		send(act, reg);
		Activity code = Host.next(act, DialogRegistrationCode.class);
		String sent = StubServer.lastCode("0501110002");
		confirm(act, code, Screens.wrong(sent));
		assertEquals("Неверный код подтверждения", ShadowToast.getTextOfLatestToast());
		assertFalse(code.isFinishing());

		// left unconfirmed, a later start asks for the code again
		Activity later = Host.launch();
		code = Host.next(later, DialogRegistrationCode.class);
		confirm(later, code, sent);
		assertNotNull(Host.next(later, ActPrivateOffice.class));
	}

	private static Activity openRegistration(Activity act) {
		// The sign-in screen's txt_reg opens registration; runServices answers what the screen
		// asks for on opening.
		act.findViewById(R.id.txt_reg).performClick();
		Host.runServices();
		return Host.next(act, ActRegistration.class);
	}

	/** Fills the registration form and taps next. */
	private static void fill(Activity reg, String phone, boolean agree, String captcha) {
		((EditText) reg.findViewById(R.id.edt_nomber)).setText(phone);
		((EditText) reg.findViewById(R.id.edt_email)).setText("new@mail.test");
		((EditText) reg.findViewById(R.id.edt_pass)).setText("secret1");
		((EditText) reg.findViewById(R.id.edt_captcha)).setText(captcha);
		((CheckBox) reg.findViewById(R.id.chk_agree)).setChecked(agree);
		reg.findViewById(R.id.next).performClick();
	}

	/** The stand-in answers what the screen sent; a registration it takes closes the screen. */
	private static void send(Activity act, Activity reg) {
		Host.runServices();
		// If the server refused, the screen stays open and nothing is handed back.
		if (reg.isFinishing())
			Host.finished(act, reg);
	}

	private static void confirm(Activity act, Activity code, String typed) {
		((EditText) code.findViewById(R.id.code)).setText(typed);
		code.findViewById(R.id.btnOk).performClick();
		Host.runServices();
		// The dialog finishes only when the code was taken; only then is it handed back.
		if (code.isFinishing())
			Host.finished(act, code);
	}
}
