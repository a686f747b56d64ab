/*
 * Checks the side menu of ActPrivateOffice, reached through getSlidingMenu(). The action bar's
 * home item toggles it, back closes it without leaving the screen, and picking an item closes it.
 * Whether the menu is open is judged by whether its list isShown.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActPrivateOffice;

/** The main screen's side menu (the SlidingMenu stand-in) opens and closes as the user asks. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	@BeforeClass
	public static void host() {
		Host.start();
	}

	@Test
	public void homeOpensMenuBackClosesItPickingSectionClosesIt() {
		ActPrivateOffice main = (ActPrivateOffice) Host.signIn("0671230010", false);
		View menu = main.findViewById(R.id.lv_menu);
		// Idling lets the screen settle, so the closed start state is what gets checked.
		Host.idle();
		assertFalse(menu.isShown());

		// The action bar's home button opens the menu and closes it again.
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertTrue(menu.isShown());
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertFalse(menu.isShown());

		// Back closes an open menu and leaves the screen open.
		main.getSlidingMenu().showMenu();
		// With the menu open, back is taken by the menu rather than the screen.
		main.onBackPressed();
		assertFalse(menu.isShown());
		assertFalse(main.isFinishing());

		// A section picked in the menu closes it (MainScreenTest checks the sections).
		shadowOf(main).clickMenuItem(android.R.id.home);
		ListView list = (ListView) menu;
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		// idleFor runs the main-looper tasks due within 100 ms, so a close posted with a delay has
		// happened before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(menu.isShown());
	}
}
