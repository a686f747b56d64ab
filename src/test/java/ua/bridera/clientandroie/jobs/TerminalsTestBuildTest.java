/*
 * Runs the terminals job with the test-build flags on. After the list is updated, my location
 * geocodes the terminals' addresses into the database and then opens the map, which centres on the
 * location the device reports. The flags are set as system properties before Host.start and
 * cleared once the class is done. DeviceGeocoder replaces Geocoder.getFromLocationName in this
 * class's sandbox only.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ua.bridera.clientandroie.App;
import ua.bridera.clientandroie.Const;
import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActTerminalsMap;

/**
 * Job 14 in the test build (Const.TEST_VER and NEED_GEO): "my location" shows the map at the
 * location the host reports and geocodes the terminals' addresses. Const reads its build flags
 * once per class loader. The instrumented package named below (no class is in it) is this class's
 * alone, so Robolectric gives it a sandbox (class loader) of its own, where Const loads with the
 * flags this class sets first; the other tests' sandbox keeps the public build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TerminalsTestBuildTest.DeviceGeocoder.class, instrumentedPackages = "ua.bridera.clientandroie.testbuild")
public class TerminalsTestBuildTest {

	/**
	 * The device's geocoding service: knows one address. (Robolectric's own geocoder shadow keeps
	 * its answers per Geocoder, and the app makes a new one for every address.)
	 */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> found = new ArrayList<>();
			if (name.equals("Украина, Бровары, ул. Независимости, 2")) {
				Address a = new Address(Locale.getDefault());
				a.setLatitude(50.5079);
				a.setLongitude(30.7936);
				found.add(a);
			}
			return found;
		}
	}

	@BeforeClass
	public static void testBuild() {
		// Set before Host.start runs, so that Const sees them when it is first loaded.
		System.setProperty("clientandroie.test", "true");
		System.setProperty("clientandroie.geo", "true");
		Host.start();
	}

	@AfterClass
	public static void publicBuild() {
		// Cleared after the class, so test classes run later in the same JVM do not see the flags.
		System.clearProperty("clientandroie.test");
		System.clearProperty("clientandroie.geo");
	}

	private static double[] geocoded(String terminal) {
		// Reads the stored coordinates of the terminal whose nomber matches; try-with-resources
		// closes the cursor.
		try (Cursor c = ((App) RuntimeEnvironment.getApplication()).getDb()
				.rawQuery("select lat_google, lng_google from terminals where nomber=?", new String[] { terminal })) {
			c.moveToFirst();
			return new double[] { c.getDouble(0), c.getDouble(1) };
		}
	}

	@Test
	public void myLocationAndGeocoding() {
		// Fails early if the sandbox loaded Const without the flags.
		assertTrue(Const.TEST_VER && Const.NEED_GEO);
		Activity terminals = TerminalsJobTest.terminals();
		shadowOf(terminals).clearNextStartedActivities();
		shadowOf(terminals).clickMenuItem(R.id.my_location);
		Host.runServices();
		// Terminal 12102 got the one address DeviceGeocoder knows. Terminal 11101 found nothing,
		// so its latitude stays 0.
		assertEquals(50.5079, geocoded("12102")[0], 1e-6);
		assertEquals(30.7936, geocoded("12102")[1], 1e-6);
		assertEquals(0, geocoded("11101")[0], 0);

		Activity map = Host.next(terminals);
		assertTrue(map instanceof ActTerminalsMap);
		// A GPS fix with the current time is simulated after the map opens. The camera must move
		// to it at zoom 15.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(50.4400);
		here.setLongitude(30.5000);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// Lets the location update reach the map before the camera is read.
		Host.idle();
		GoogleMap m = TerminalsJobTest.map(map);
		CameraPosition camera = m.getCameraPosition();
		assertEquals(50.44, camera.target.latitude, 1e-6);
		assertEquals(30.50, camera.target.longitude, 1e-6);
		assertEquals(15, camera.zoom, 0);
	}
}
