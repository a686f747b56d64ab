/*
 * Signs in users who start with one unread notification and checks the side menu's count,
 * refreshing and reading the list, and deleting from the content screen. It also checks the reply
 * the app gets when the notification was already removed on the server. unread() and openList()
 * are the shared steps. Every server exchange is followed by Host.runServices before its effect is
 * checked.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActNotificationContent;
import ua.bridera.clientandroie.stub.StubServer;

/** Job 13: notifications: the side menu's unread count, the list, reading one, deleting it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest {

	@BeforeClass
	public static void server() {
		Host.start();
	}

	/** The side menu's notifications row and its unread count, as the menu draws it now. */
	private static TextView unread(Activity main) {
		ListView menu = (ListView) main.findViewById(R.id.lv_menu);
		// getView builds the row afresh from the adapter, so the count reflects the data now
		// rather than a row drawn earlier; position 5 is the sixth row.
		return (TextView) menu.getAdapter().getView(5, null, menu).findViewById(R.id.txt_count);
	}

	/** Opens the notifications section from the side menu; returns its list. */
	private static ListView openList(Activity main) {
		Screens.section(main, 5);
		return (ListView) main.findViewById(R.id.list_notifications);
	}

	@Test
	public void readAndDelete() {
		Activity main = Host.signIn("0671300001", false);
		// Straight after sign-in, one notification is unread.
		assertEquals("1", unread(main).getText().toString());
		ListView list = openList(main);
		shadowOf(main).clickMenuItem(R.id.update_notifications);
		Host.runServices();
		assertEquals("Перечень уведомлений обновлён", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_name);
		assertEquals("Добро пожаловать", title.getText().toString());
		// An unread title is drawn bold.
		assertEquals(Typeface.BOLD, title.getTypeface().getStyle());

		// reading it fetches the body, marks it read and the count falls
		list.performItemClick(null, 0, 0);
		Host.runServices();
		Activity content = Host.next(main);
		assertTrue(content instanceof ActNotificationContent);
		String body = shadowOf((WebView) content.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(body, body.contains("кошелёк"));
		// With nothing unread, the count view is hidden rather than showing 0.
		assertEquals(View.GONE, unread(main).getVisibility());

		shadowOf(content).clickMenuItem(R.id.notification_delete);
		Host.runServices();
		assertEquals("Удалено", ShadowToast.getTextOfLatestToast());
		assertTrue(content.isFinishing());
		// Back on the main screen, the list has reloaded without the deleted entry.
		Host.back(main);
		assertEquals(0, list.getAdapter().getCount());
	}

	/** Deleted elsewhere: the server answers INVALID_NOTIFICATION_ID, the app says so and refreshes. */
	@Test
	public void invalidId() {
		Activity main = Host.signIn("0671300002", false);
		ListView list = openList(main);
		assertEquals(1, list.getAdapter().getCount());
		// Removed on the server after the list loaded, so the tap asks for an id that no longer
		// exists there.
		StubServer.deleteNotifications("0671300002");
		list.performItemClick(null, 0, 0);
		Host.runServices();
		assertEquals("Уведомление уже было удалено ранее", ShadowToast.getTextOfLatestToast());
		// After the message the list is refreshed and comes back empty.
		assertEquals(0, list.getAdapter().getCount());
	}
}
