package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.Act;
import ua.bridera.clientandroie.activities.ActCardAdd;
import ua.bridera.clientandroie.activities.ActForLinks;
import ua.bridera.clientandroie.activities.ActPayment1Insert;

/**
 * Job 16: links into the app, handled by ActForLinks, lead through the sign-in to their screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksJobTest {

	@BeforeClass
	public static void server() {
		Host.start();
	}

	/** A link as the browser or mail app hands it over: the app's screen for it, opened. */
	private static Activity link(String path) {
		// Only the path varies; the scheme and host are fixed, so callers pass paths that begin
		// with a slash.
		Activity links = Host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("clientandroie://app" + path)));
		assertEquals(ActForLinks.class, links.getClass());
		return Host.next(links);
	}

	@Test
	public void templateLinkLeadsToItsPaymentAfterSignIn() {
		Activity main = Host.signIn("0672500001", true);
		TemplateSteps.add(main, "kyivstar", "Phone", "0671234567", "40", "Телефон сына");
		ListView list = TemplateSteps.templates(main);
		// The new template's id, read from its list row, is what the link below is built from.
		String id = Screens.rows(list, "template_id"); // the one template's

		Activity act = link("/templates/pay/" + id);
		// Pending services run here, before the payment form is looked for.
		Host.runServices();
		// The amount typed as 40 comes back formatted as 40.00.
		TemplateSteps.assertFilled(Host.next(act, ActPayment1Insert.class), "Телефон сына", "0671234567", "40.00");
	}

	@Test
	public void unknownPathOpensPlainStartAndCardAddLink() {
		Host.signIn("0672500002", true);
		// what the app started so far is done with
		Host.runServices();
		// Cleared so that the peeks below see only what the link itself started.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Activity act = link("/cards/list");
		assertEquals(Act.class, act.getClass());
		// An unknown path starts no service and asks for no result; the start screen only shows
		// its enter button.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		assertNull(shadowOf(act).peekNextStartedActivityForResult());
		assertEquals("ЛИЧНЫЙ КАБИНЕТ", ((Button) act.findViewById(R.id.enter)).getText().toString());

		act = link("/cards/add");
		Host.runServices();
		assertEquals(ActCardAdd.class, Host.next(act).getClass());
	}
}
