/*
 * Checks, under Robolectric, what the first and the second start from the launcher leave behind.
 * Before launching, the test closes the app's database and deletes the database file and every
 * file in the images directory under Host.DATA, so the launch has to be a first start. It then
 * checks three things: the copied months table, a non-empty file for each image named in
 * R.array.images, and the sign-in form's initial state. Finally it damages the copied data and
 * starts again, proving that the second start leaves the damage in place and copies nothing over
 * it.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import ua.bridera.clientandroie.App;
import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.Act;

/** Job 1: the app starts from its launcher; the first start copies the database and the logos. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void host() {
		Host.start();
	}

	@Test
	public void firstStartCopiesDataAndShowsSignInFormSecondStartDoesNotCopy() {
		File db = new File(Host.DATA, "EP.sqlite");
		File images = new File(Host.DATA, "images");
		App app = (App) RuntimeEnvironment.getApplication();
		// The database is closed before its file is deleted, so no open handle keeps using the old
		// file.
		app.dbClose();
		db.delete();
		// On a fresh data directory the images directory may not exist, so the loop gets an empty
		// array instead of calling listFiles.
		for (File f : images.exists() ? images.listFiles() : new File[0]) {
			f.delete();
		}
		// The phone's own number is known to the app.
		shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS);
		// The number is set with its leading plus sign; the login field must later show it without
		// the plus.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+380671112233");

		Activity act = Host.launch();

		assertTrue(act instanceof Act);
		// The database asset is in place and App.getDb() opens it.
		Cursor months = app.getDb().rawQuery("select name from months where lang='ru' order by abs(number)", null);
		// The months table must have 12 rows for this language. Ordering by abs(number) makes the
		// first row the month checked next, whatever the sign of number.
		assertEquals(12, months.getCount());
		months.moveToFirst();
		assertEquals("Январь", months.getString(0));
		months.close();
		// A missing file also has length 0, so this one check catches both an absent copy and an
		// empty one, and the failure message names the image.
		for (String image : app.getResources().getStringArray(R.array.images)) {
			assertTrue(image, new File(images, image).length() > 0);
		}
		// The sign-in form.
		EditText login = act.findViewById(R.id.login);
		assertEquals("380671112233", login.getText().toString());
		// The password field's input type must be exactly text with the password variation,
		// nothing more.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				((EditText) act.findViewById(R.id.pass)).getInputType());
		for (int id : new int[] { R.id.login, R.id.pass, R.id.lock_field, R.id.chk_must_save, R.id.enter, R.id.txt_reg,
				R.id.terminals, R.id.support }) {
			assertEquals(View.VISIBLE, act.findViewById(id).getVisibility());
		}
		assertFalse(((CheckBox) act.findViewById(R.id.chk_must_save)).isChecked());
		assertEquals(View.GONE, act.findViewById(R.id.ll_name).getVisibility());

		// A second start copies nothing: what the first start left stays as it is.
		app.getDb().execSQL("delete from months");
		new File(images, "bank.png").delete();
		act.finish();
		Activity again = Host.open(Host.launcherIntent());
		// The second start also starts no service.
		assertNull(shadowOf((Application) app).getNextStartedService());
		Cursor after = app.getDb().rawQuery("select count(*) from months", null);
		after.moveToFirst();
		// Zero rows proves the database file was not replaced.
		assertEquals(0, after.getInt(0));
		after.close();
		assertFalse(new File(images, "bank.png").exists());
		// The login field is still filled from the line number on the second start.
		assertEquals("380671112233", ((EditText) again.findViewById(R.id.login)).getText().toString());
	}
}
