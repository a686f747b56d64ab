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
import org.robolectric.shadows.ShadowActivity;

import ua.bridera.clientandroie.stub.StubServer;

public final class Host {

	/** The app's data folder; the app writes there by this absolute path. */
	public static final File DATA = new File("/data/data/ua.bridera.clientandroie/");

	/** The intent each opened screen was started with, as its caller sent it. */
	private static final java.util.Map<Activity, Intent> REQUESTS = new java.util.WeakHashMap<>();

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
		waitForLoaders();
	}

	/**
	 * The screens' lists load through support-v4 loaders, which query on the framework's worker
	 * threads and post the cursor back to the main looper: waits until they are done and their
	 * results delivered, as the user waits for a list to show.
	 */
	private static void waitForLoaders() {
		java.util.concurrent.ThreadPoolExecutor loaders;
		try {
			loaders = (java.util.concurrent.ThreadPoolExecutor) Class
					.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR").get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		int quiet = 0;
		while (quiet < 2) {
			quiet = loaders.getCompletedTaskCount() < loaders.getTaskCount() ? 0 : quiet + 1;
			try {
				Thread.sleep(quiet == 0 ? 5 : 2);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Opens the activity that an intent the app sent asks for (the app names most screens by an
	 * action equal to the class name), from a copy of that intent, as the system would.
	 */
	public static Activity open(Intent intent) {
		String name = resolve(intent);
		try {
			Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, new Intent(intent)).setup().get();
			REQUESTS.put(activity, intent);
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

	/** Hands the result of a finished screen back to the one that started it for a result. */
	public static void finished(Activity caller, Activity finished) {
		deliverResult(caller, REQUESTS.get(finished), finished);
		runServices();
	}

	/**
	 * The user is back on a screen that stayed open below the ones it started (they closed): the
	 * system pauses and resumes it, as when it comes to the front again.
	 */
	public static void resume(Activity screen) {
		android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(screen);
		instrumentation.callActivityOnResume(screen);
		idle();
	}

	/** The launcher's intent for the app, as the home screen sends it. */
	public static Intent launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/**
	 * Starts the app from the launcher as a user does and runs its first-start work; returns the
	 * sign-in screen.
	 */
	public static Activity launch() {
		Activity act = open(launcherIntent());
		runServices();
		return act;
	}

	/** The next screen the activity started, opened; null if it started none. */
	public static Activity next(Activity from) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		if (started != null) {
			return open(started.intent);
		}
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : open(intent);
	}

	/**
	 * Opens the first screen of the given class among those the activity started, passing over
	 * the others (they stay unopened); null if it started none.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Activity opened = null;
		ShadowActivity.IntentForResult started;
		while (opened == null && (started = shadowOf(from).getNextStartedActivityForResult()) != null) {
			if (cls.getName().equals(resolve(started.intent))) {
				opened = open(started.intent);
			}
		}
		return cls.cast(opened);
	}

	private static String resolve(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent().getClassName();
		}
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		return info != null ? info.activityInfo.name : intent.getAction();
	}

	/**
	 * A new user (known to the stand-in) signs in from the launcher through the sign-in screen,
	 * with the password saved or not, and activates the app with the SMS code; returns the main
	 * screen.
	 */
	public static Activity signIn(String phone, boolean savePassword) {
		StubServer.addUser(phone, "user@mail.test", "secret1");
		Activity act = launch();
		((android.widget.EditText) act.findViewById(R.id.login)).setText(phone);
		((android.widget.EditText) act.findViewById(R.id.pass)).setText("secret1");
		((android.widget.CheckBox) act.findViewById(R.id.chk_must_save)).setChecked(savePassword);
		act.findViewById(R.id.enter).performClick();
		runServices();
		Activity dialog = next(act, ua.bridera.clientandroie.dialogs.DialogActivation.class);
		((android.widget.EditText) dialog.findViewById(R.id.code)).setText(StubServer.lastCode(phone));
		dialog.findViewById(R.id.btnOk).performClick();
		runServices();
		finished(act, dialog);
		return next(act, ua.bridera.clientandroie.activities.ActPrivateOffice.class);
	}
}
