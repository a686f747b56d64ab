/*
 * Test code: the host's part of running the app under Robolectric, what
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

/**
 * Static helpers only; every call within a test shares the screen bookkeeping in REQUESTS and
 * RESUMED, which is reset when the application changes.
 */
public final class Host {

	/** The app's data folder; the app writes there by this absolute path. */
	public static final File DATA = new File("/data/data/ua.bridera.clientandroie/");

	/** The intent each opened screen was started with, as its caller sent it. */
	private static final java.util.Map<Activity, Intent> REQUESTS = new java.util.WeakHashMap<>();

	/** The screens Host opened or brought back that are resumed now, in this test's app. */
	private static final java.util.Set<Activity> RESUMED = java.util.Collections
			.newSetFromMap(new java.util.WeakHashMap<>());
	/**
	 * The application that RESUMED belongs to; a new test brings a new application, and front()
	 * then forgets the old screens without pausing them.
	 */
	private static Application owner;

	private Host() {
	}

	/**
	 * Starts the stand-in server (once per JVM) and makes the app's data folder. Call it before the
	 * app's Const class loads, e.g. from @BeforeClass: Const reads the server address once.
	 */
	public static String start() {
		// mkdirs leaves an existing folder as it is, so each test class may call start.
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
		// Idles first so that services started from posted work are already queued before the
		// queue is read.
		idle();
		Intent intent;
		// getNextStartedService takes the intent off the queue, so each start runs once; the loop
		// ends at the first empty poll.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			runService(intent);
			idle();
		}
	}

	private static void runService(Intent intent) {
		// create() runs onCreate; onHandleIntent is then called directly instead of through
		// onStartCommand, and destroy runs onDestroy after it returns.
		IntentServiceController<? extends IntentService> controller = Robolectric.buildIntentService(service(intent), intent);
		handle(controller.create().get(), intent);
		controller.destroy();
	}

	/**
	 * Runs the next service the app started on a worker thread, as the system runs an
	 * IntentService, so that the user can act on the screen while it works.
	 */
	public static Thread runServiceInBackground() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// onCreate runs on the calling thread and only onHandleIntent runs on the worker; join the
		// returned thread before checking what the service did.
		IntentService service = Robolectric.buildIntentService(service(intent), intent).create().get();
		Thread worker = new Thread(() -> handle(service, intent));
		worker.start();
		return worker;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends IntentService> service(Intent intent) {
		try {
			// The intent must name its component, because the class is loaded by that name.
			return (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("service " + intent, e);
		}
	}

	private static void handle(IntentService service, Intent intent) {
		try {
			// onHandleIntent is protected in IntentService; looked up there and invoked on the
			// instance, it dispatches to the subclass's override.
			Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			onHandleIntent.setAccessible(true);
			onHandleIntent.invoke(service, intent);
		} catch (ReflectiveOperationException e) {
			// An exception thrown by the service arrives wrapped in InvocationTargetException and
			// is rethrown here with that as its cause.
			throw new IllegalStateException("service " + intent, e);
		}
	}

	public static void idle() {
		// Runs all due main-looper work, then waits for loader threads whose results post more
		// work.
		shadowOf(Looper.getMainLooper()).idle();
		awaitLoaders();
	}

	/**
	 * The screens' cursor loaders query on the support library's own worker threads and post the
	 * result to the main looper: waits for them (up to 5 s) and idles the main looper after each.
	 */
	private static void awaitLoaders() {
		try {
			java.lang.reflect.Field f = Class.forName("android.support.v4.content.ModernAsyncTask")
					.getField("THREAD_POOL_EXECUTOR");
			f.setAccessible(true);
			java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) f.get(null);
			// done when found quiet twice in a row: a worker is briefly unlocked as it takes a task
			for (int i = 0, quiet = 0; i < 1000 && quiet < 2; i++) {
				boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
						|| !shadowOf(Looper.getMainLooper()).isIdle();
				quiet = busy ? 0 : quiet + 1;
				Thread.sleep(busy ? 5 : 2);
				// Idling in each round delivers posted loader results, which may start further
				// loads that the next round sees.
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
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
			// Pauses every screen Host resumed, since the new one is about to come to the front.
			front(null);
			// setup() runs create, start, postCreate and resume and makes the activity visible;
			// the activity gets a copy, so REQUESTS keeps the intent exactly as it was sent.
			Activity activity = Robolectric.buildActivity(cls, new Intent(intent)).setup().get();
			REQUESTS.put(activity, intent);
			RESUMED.add(activity);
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
		// The result code and intent are read from what the finished activity set with setResult.
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	/**
	 * Hands the result of a finished screen back to the one that started it for a result, which
	 * comes to the front again: the finished one pauses, then the caller's onActivityResult and
	 * onResume, as on a device.
	 */
	public static void finished(Activity caller, Activity finished) {
		// The caller is left out of the pause, so a caller that is still resumed is not paused and
		// then resumed again.
		front(caller);
		// The request is null for a screen that open() did not open.
		deliverResult(caller, REQUESTS.get(finished), finished);
		resume(caller);
		// Runs the services that onActivityResult or onResume started.
		runServices();
	}

	/**
	 * The user is back on this screen (the one above it finished, or the user left the app and
	 * came back): the screen in front pauses, this one stops, restarts, starts and resumes.
	 */
	public static void back(Activity below) {
		// Pauses every resumed screen, below included, before stopping it, so the pause-then-stop
		// order is kept.
		front(null);
		android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		i.callActivityOnStop(below);
		i.callActivityOnRestart(below);
		i.callActivityOnStart(below);
		resume(below);
	}

	/**
	 * Hands an intent the app sent (CLEAR_TOP/SINGLE_TOP) to the screen already open for it, as the
	 * system does: that screen's onNewIntent, and it comes to the front.
	 */
	public static void newIntent(Activity open, Intent intent) {
		front(open);
		// The screen gets a copy of the intent, as in open().
		new android.app.Instrumentation().callActivityOnNewIntent(open, new Intent(intent));
		resume(open);
	}

	/**
	 * Pauses each screen Host resumed but the one coming to the front (a device keeps only the
	 * screen in front resumed, so only it receives the services' broadcasts); each once.
	 */
	private static void front(Activity front) {
		// Robolectric gives each test a fresh application; screens left over from an earlier test
		// are dropped from RESUMED, not paused.
		if (owner != RuntimeEnvironment.getApplication()) {
			RESUMED.clear();
			owner = RuntimeEnvironment.getApplication();
		}
		// Iterates over a copy because the set is changed inside the loop.
		for (Activity a : new java.util.ArrayList<>(RESUMED))
			if (a != front) {
				androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
				RESUMED.remove(a);
			}
	}

	/** The screen comes to the front again: resumed, unless it still is. */
	private static void resume(Activity screen) {
		// Set.add returns false for a screen that is still resumed, so onResume never runs twice
		// in a row for it.
		if (RESUMED.add(screen))
			androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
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
		// Starts for a result are checked before plain starts; each call takes one intent off its
		// queue.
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
		// Only starts for a result are searched, and every one that does not match is taken off
		// the queue and dropped.
		while (opened == null && (started = shadowOf(from).getNextStartedActivityForResult()) != null) {
			if (cls.getName().equals(resolve(started.intent))) {
				opened = open(started.intent);
			}
		}
		// cast passes null through, so no match gives null.
		return cls.cast(opened);
	}

	private static String resolve(Intent intent) {
		// An explicit component wins; otherwise the manifest decides, and failing that the action
		// itself is taken as the class name.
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
		// Registers the phone with StubServer first, so that the sign-in request finds the user.
		StubServer.addUser(phone, "user@mail.test", "secret1");
		Activity act = launch();
		((android.widget.CheckBox) act.findViewById(R.id.chk_must_save)).setChecked(savePassword);
		enter(act, phone, "secret1");
		// Runs the sign-in services; the activation dialog is then among the screens act started
		// for a result.
		runServices();
		Activity dialog = next(act, ua.bridera.clientandroie.dialogs.DialogActivation.class);
		((android.widget.EditText) dialog.findViewById(R.id.code)).setText(StubServer.lastCode(phone));
		dialog.findViewById(R.id.btnOk).performClick();
		runServices();
		// Completes the dialog's round trip, so act handles the result and starts the main screen.
		finished(act, dialog);
		return next(act, ua.bridera.clientandroie.activities.ActPrivateOffice.class);
	}

	/** The user types the phone and the password into the sign-in screen and taps enter. */
	public static void enter(Activity act, String phone, String password) {
		((android.widget.EditText) act.findViewById(R.id.login)).setText(phone);
		((android.widget.EditText) act.findViewById(R.id.pass)).setText(password);
		act.findViewById(R.id.enter).performClick();
	}
}
