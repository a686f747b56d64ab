/*
 * Tests the terminals screen reached from the sign-in screen. It updates the list from the server,
 * narrows it by region and then city, and opens the picked terminal on the map. It also checks the
 * two cases where no map is opened: a terminal without coordinates, and my location with location
 * turned off. terminals, map and kept are package-visible so that TerminalsTestBuildTest can reuse
 * them. kept reads private fields of GoogleMap by name, so it depends on those field names.
 */
package ua.bridera.clientandroie.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ua.bridera.clientandroie.Host;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.activities.ActTerminals;
import ua.bridera.clientandroie.activities.ActTerminalsMap;
import ua.bridera.clientandroie.dialogs.DialogCities;
import ua.bridera.clientandroie.dialogs.DialogRegions;

/** Job 14: terminals: loaded from the stand-in, narrowed by region and city, shown on the map. */
@RunWith(RobolectricTestRunner.class)
public class TerminalsJobTest {

	@BeforeClass
	public static void server() {
		Host.start();
	}

	/** From the sign-in screen's terminals button, with the list updated from the server. */
	static Activity terminals() {
		// Each call launches a new sign-in screen and opens a new terminals screen from it.
		Activity act = Host.launch();
		act.findViewById(R.id.terminals).performClick();
		Activity terminals = Host.next(act);
		assertTrue(terminals instanceof ActTerminals);
		// The update_term menu item reloads the list, and runServices lets that load finish before
		// the list is read.
		shadowOf(terminals).clickMenuItem(R.id.update_term);
		Host.runServices();
		return terminals;
	}

	static GoogleMap map(Activity map) {
		// The map is taken from the SupportMapFragment with id R.id.map; the cast requires an
		// ActTerminalsMap.
		return ((SupportMapFragment) ((ActTerminalsMap) map).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@SuppressWarnings("unchecked")
	static <T> T kept(GoogleMap map, String field) throws ReflectiveOperationException {
		// getDeclaredField throws if the name does not exist. setAccessible lets a private field
		// be read.
		java.lang.reflect.Field f = GoogleMap.class.getDeclaredField(field);
		f.setAccessible(true);
		// The cast is unchecked, so a wrong T fails only where the caller uses the value.
		return (T) f.get(map);
	}

	@Test
	public void regionCityAndMap() throws Exception {
		Activity terminals = terminals();
		assertEquals("Перечень терминалов обновлён", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) terminals.findViewById(R.id.list_terminals);
		// The updated list holds 11 terminals.
		assertEquals(11, list.getAdapter().getCount());

		terminals.findViewById(R.id.btn_regions).performClick();
		Activity regions = Host.next(terminals, DialogRegions.class);
		ListView regionList = (ListView) regions.findViewById(R.id.list_regions);
		assertEquals(5, regionList.getAdapter().getCount());
		// Picking the region at position 2 closes the region dialog and opens the city dialog,
		// which lists 2 cities for that region.
		regionList.performItemClick(null, 2, 2);
		Host.finished(terminals, regions);
		Activity cities = Host.next(terminals, DialogCities.class);
		ListView cityList = (ListView) cities.findViewById(R.id.list_cities);
		assertEquals(2, cityList.getAdapter().getCount());
		cityList.performItemClick(null, 0, 0);
		Host.finished(terminals, cities);
		// After the city is picked, the button shows the city with its region, the list narrows to
		// 2 terminals, and the subtitle counts them.
		assertEquals("Бровары (Киевская обл.)", ((Button) terminals.findViewById(R.id.btn_regions)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Найдено: 2", ((ActTerminals) terminals).getSupportActionBar().getSubtitle());

		list.performItemClick(null, 0, 0);
		Activity map = Host.next(terminals);
		GoogleMap m = map(map);
		CameraPosition camera = m.getCameraPosition();
		// The camera centres on the tapped terminal, to within 1e-6 degrees.
		assertEquals(50.5110, camera.target.latitude, 1e-6);
		assertEquals(30.7903, camera.target.longitude, 1e-6);
		// The map keeps 8 markers in its markers field.
		assertEquals(8, ((List<?>) kept(m, "markers")).size());
		shadowOf(map).clickMenuItem(R.id.map_view);
		// The map_view menu item switches the map type to satellite.
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, (int) kept(m, "mapType"));
	}

	/** No map is offered for a terminal without coordinates, nor for my location with location off. */
	@Test
	public void mapRefused() {
		Activity terminals = terminals();
		ListView list = (ListView) terminals.findViewById(R.id.list_terminals);
		shadowOf(terminals).clearNextStartedActivities();
		// Tapping a terminal without coordinates shows a toast and opens no map.
		list.performItemClick(null, 3, 3); // 11104, no coordinates
		assertEquals("Координат для выбранного терминала не полученно", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(terminals).getNextStartedActivity());

		LocationManager location = (LocationManager) terminals.getSystemService(Context.LOCATION_SERVICE);
		// With location turned off, my location shows the enableLocationSettings text and opens
		// the location source settings instead of the map.
		shadowOf(location).setLocationEnabled(false);
		shadowOf(terminals).clickMenuItem(R.id.my_location);
		assertEquals(terminals.getString(R.string.enableLocationSettings), ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(terminals).getNextStartedActivity().getAction());
	}
}
