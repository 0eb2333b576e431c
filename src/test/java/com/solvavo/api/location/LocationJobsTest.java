/*
 * Calls LocationLib the way script does, for background updates and geofences, and checks what
 * reaches the script's callbacks. LocationRun supplies permissions and fixes, and it runs the
 * job-service work that Robolectric's JobScheduler does not. Each test starts as a new process
 * with all location permissions granted, target SDK 34, appState 1 and a startup handler on the
 * main looper. Geofence ids are also kept in GeofenceStorage under geoFenceRequestIds. That record
 * outlives a simulated process end, and fences come back from it after the restart.
 */
package com.solvavo.api.location;

import static app.ar.ScriptCallback.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import app.ar.ScriptCallback;

import com.huawei.hms.location.GeofenceService;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.LocationLib;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Hashtable;

import storage.GeofenceStorage;

/** Background updates and geofences, from the script's calls to the script's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final LocationLib lib = new LocationLib();
	private final ScriptCallback events = new ScriptCallback();

	@Before
	public void setUp() throws Exception {
		// Resets the static location and geofence managers so no state from a previous test
		// carries over.
		LocationRun.newProcess();
		LocationRun.grant();
		KonyMain.targetSdkVersion = 34;
		KonyMain.appState = 1;
		// Work posted through this handler runs whenever a test idles the main looper.
		KonyMain.setStartupHandler(new Handler(Looper.getMainLooper()));
	}

	private static LuaTable fence(String id, Object lat, Object lon, Object radius) {
		return table("geofenceID", id, "lat", lat, "lon", lon, "radius", radius);
	}

	/**
	 * The fences go in as one script list argument; idling runs what creation posted to the main
	 * looper.
	 */
	private void create(LuaTable... fences) {
		lib.execute("createGeofences", new Object[] {ScriptCallback.list((Object[]) fences)});
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backgroundUpdatesReachTheScript() throws Exception {
		ScriptCallback ok = new ScriptCallback();
		lib.execute("watchPosition", new Object[] {ok, null, table("improveBGLocationUpdateFrequency", true)});
		LocationRun.move(52.5, 13.4);
		assertEquals(52.5, ((LuaTable) ok.result(1).getTable("coords")).getTable("latitude"));
	}

	@Test
	public void clearAllStopsTheFencesAndEmptiesTheRecord() throws Exception {
		lib.execute("setGeofencesCallback", new Object[] {events});
		// The second fence's radius is a numeric string, and the record still counts two fences.
		create(fence("home", 52.0, 13.0, 100.0), fence("work", 52.1, 13.1, "200"));
		assertEquals(2, ((Hashtable<?, ?>) new GeofenceStorage(app).load("geoFenceRequestIds")).size());
		lib.execute("clearAllGeofences", null);
		LocationRun.move(52.0, 13.0);
		// Only one callback is recorded in total, so the fix at the cleared home fence's center
		// raised no event.
		assertEquals(1, events.calls.size());
		assertTrue(((Hashtable<?, ?>) new GeofenceStorage(app).load("geoFenceRequestIds")).isEmpty());
	}

	@Test
	public void duplicateAndBadParametersAreReported() throws Exception {
		lib.execute("setGeofencesCallback", new Object[] {events});
		// The codes are checked by position: the first home fence, the repeated home id, then the
		// park fence, whose latitude is a non-numeric string.
		create(fence("home", 52.0, 13.0, 100.0), fence("home", 52.0, 13.0, 100.0), fence("park", "north", 13.0, 50.0));
		assertEquals(Arrays.asList("100", "101", "103"), Arrays.asList(events.result(1).getTable("code"), events.result(2).getTable("code"), events.result(3).getTable("code")));
		// a second create clears the stored fences first, so the same id is no duplicate
		create(fence("home", 52.0, 13.0, 100.0));
		assertEquals("103", events.result(4).getTable("code"));
	}

	@Test
	public void eventsWaitForTheCallbackAndFencesComeBackAfterRestart() throws Exception {
		// With appState 0 the fence event is held until setGeofencesCallback registers a callback,
		// as the ENTER result then shows.
		KonyMain.appState = 0;
		create(fence("home", 52.0, 13.0, 100.0));
		LocationRun.move(52.0, 13.0);
		lib.execute("setGeofencesCallback", new Object[] {events});
		assertEquals("ENTER", events.result(1).getTable("type"));
		// the process ends: the service forgets its fences, the stored record stays
		Field service = GeofenceController.class.getDeclaredField("geofenceService");
		service.setAccessible(true);
		((GeofenceService) service.get(GeofenceController.getInstance())).deleteGeofenceList(Arrays.asList("home"));
		LocationRun.newProcess();
		lib.execute("setGeofencesCallback", new Object[] {events});
		shadowOf(Looper.getMainLooper()).idle();
		// 0.0001 degrees of longitude at latitude 52 is about 7 m, still inside the 100 m fence;
		// after the restart the script gets code 103, then ENTER.
		LocationRun.move(52.0, 13.0001);
		assertEquals(Arrays.asList("103", "ENTER"), Arrays.asList(events.result(2).getTable("code"), events.result(3).getTable("type")));
	}

	@Test
	public void backgroundPermissionMissingFromTheManifestIs2300() throws Exception {
		// Only fine location stays in the package's requested permissions, so background location
		// is missing from the manifest even though setUp granted it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
				new String[] {"android.permission.ACCESS_FINE_LOCATION"};
		try {
			create(fence("home", 52.0, 13.0, 100.0));
			fail();
		} catch (LuaError e) {
			assertEquals(2300, e.getErrorCode());
		}
	}
}
