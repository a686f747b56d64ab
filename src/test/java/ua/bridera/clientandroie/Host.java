/*
 * Test code: the host's part of running the app under Robolectric (GUIDE.md "The host"), which
 * Android does for an installed app and nothing in src/main does: the stand-in payment server the
 * app talks to, the app's data folder, running the services the app starts, delivering activity
 * results.
 */
package ua.bridera.clientandroie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import ua.bridera.clientandroie.stub.StubServer;

public final class Host {

	/** The app's data folder; the app writes there by this absolute path. */
	public static final File DATA = new File("/data/data/ua.bridera.clientandroie/");

	private Host() {
	}

	/**
	 * Starts the stand-in server (once per JVM) and makes the app's data folder. Call it before the
	 * app's Const class loads, e.g. from @BeforeClass: Const reads the server address once.
	 */
	public static String start() {
		DATA.mkdirs();
		return StubServer.startOnce();
	}

	/**
	 * Runs the services the app started, each on this thread as the system would on the service's
	 * worker thread, and idles the main looper after each so their broadcasts arrive; repeats until
	 * none is left (a broadcast may start the next one).
	 */
	public static void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			runService(intent);
			idle();
		}
	}

	@SuppressWarnings("unchecked")
	private static void runService(Intent intent) {
		try {
			Class<? extends IntentService> cls = (Class<? extends IntentService>) Class
					.forName(intent.getComponent().getClassName());
			IntentServiceController<? extends IntentService> controller = Robolectric.buildIntentService(cls, intent);
			IntentService service = controller.create().get();
			Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			onHandleIntent.setAccessible(true);
			onHandleIntent.invoke(service, intent);
			controller.destroy();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("service " + intent, e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the activity that an intent the app sent asks for (the app names most screens by an
	 * action equal to the class name), from a copy of that intent, as the system would.
	 */
	public static Activity open(Intent intent) {
		String name;
		if (intent.getComponent() != null) {
			name = intent.getComponent().getClassName();
		} else {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			name = info != null ? info.activityInfo.name : intent.getAction();
		}
		try {
			Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, new Intent(intent)).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no activity for " + intent, e);
		}
	}

	/**
	 * Delivers the result the finished activity set back to the caller that started it for a
	 * result with request: the host's part of startActivityForResult.
	 */
	public static void deliverResult(Activity caller, Intent request, Activity finished) {
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}
}
