/*
 * README's start command (mvn -B test -Dtest=StartApp): the app started as a user starts it, with
 * the host's part done here and nothing more: the stand-in server, the data
 * folder, the launcher intent, the services the app starts, the screens the app's intents open.
 * A stand-in user signs in; each screen reached is saved as a PNG to target/screens/.
 */
package ua.bridera.clientandroie;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import ua.bridera.clientandroie.activities.ActPrivateOffice;
import ua.bridera.clientandroie.dialogs.DialogActivation;
import ua.bridera.clientandroie.stub.StubServer;

/**
 * Renders with native graphics on a 360 by 640 dp xhdpi screen, so the saved PNGs show the layout
 * as that phone would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	/**
	 * Relative to the working directory the build runs in.
	 */
	private static final File SCREENS = new File("target/screens");
	private static final String PHONE = "0671234567";
	private static final String PASSWORD = "secret1";

	@BeforeClass
	public static void host() {
		// Runs before any test, so the server address is set before the app's Const class loads.
		Host.start();
		SCREENS.mkdirs();
	}

	@Test
	public void start() throws IOException {
		// The first start: the app copies its database and logos, then tells what is new.
		Activity act = Host.launch();
		// The what's-new screen is the first one the launcher screen started.
		Activity whatsNew = Host.next(act);
		save(whatsNew, "01-whats-new");
		whatsNew.findViewById(R.id.btnOk).performClick();
		// The what's-new screen has closed with OK, so the sign-in screen comes back to the front.
		Host.back(act);

		// The sign-in form, filled in by a user the server knows.
		StubServer.addUser(PHONE, "user@mail.test", PASSWORD);
		StubServer.deposit(PHONE, "500.00");
		save(act, "02-sign-in");
		((EditText) act.findViewById(R.id.login)).setText(PHONE);
		((EditText) act.findViewById(R.id.pass)).setText(PASSWORD);
		save(act, "03-sign-in-filled");
		act.findViewById(R.id.enter).performClick();
		// Runs the sign-in request, which leads to the activation dialog.
		Host.runServices();

		// The app is activated with the code the server sent by SMS.
		Activity activation = Host.next(act, DialogActivation.class);
		((EditText) activation.findViewById(R.id.code)).setText(StubServer.lastCode(PHONE));
		save(activation, "04-activation-code");
		activation.findViewById(R.id.btnOk).performClick();
		Host.runServices();
		// Hands the dialog's result to the sign-in screen, which then starts the main screen.
		Host.finished(act, activation);

		// The main screen with its first section, the side menu, and two more sections.
		ActPrivateOffice main = Host.next(act, ActPrivateOffice.class);
		// Runs the services the main screen started when it opened.
		Host.runServices();
		save(main, "05-main-services");
		// The home button in the action bar opens the side menu.
		shadowOf(main).clickMenuItem(android.R.id.home);
		save(main, "06-side-menu");
		// Menu rows are counted from 1.
		section(main, 3, "07-wallets-cards");
		section(main, 2, "08-templates");
	}

	/** Picks a section in the side menu, as the user taps its row. */
	private static void section(ActPrivateOffice main, int row, String name) throws IOException {
		main.showMenu();
		ListView menu = (ListView) main.findViewById(R.id.lv_menu);
		// getChildAt counts only laid-out rows, so the row must be on screen; the position and id
		// passed are those of the same row.
		menu.performItemClick(menu.getChildAt(row - 1), row - 1, menu.getItemIdAtPosition(row - 1));
		Host.runServices();
		save(main, name);
	}

	/** Draws the screen's window as the phone shows it and saves it as a PNG. */
	private static void save(Activity activity, String name) throws IOException {
		// A moment passes, so that what the screen posted runs and the next frame is laid out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View window = activity.getWindow().getDecorView();
		// Sized by the decor view's laid-out width and height; a zero size would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Prints each saved path with the screen's class, so the files can be found after the run.
		System.out.println("screen: target/screens/" + name + ".png (" + activity.getClass().getSimpleName() + ")");
	}
}
