/*
 * Calls LocationLib directly from Java, with ScriptCallback objects standing in for the script's
 * success and failure functions and recording what they receive. LocationRun.newProcess runs
 * before each test; the shadow LocationManager and shadow permission grants set up the device, and
 * timeouts are driven by advancing the main looper.
 */
package com.solvavo.js.api;

import static app.ar.ScriptCallback.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;

import app.ar.ScriptCallback;

import com.solvavo.android.KonyMain;
import com.solvavo.api.location.LocationManagerBase;
import com.solvavo.api.location.LocationRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationLibTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final LocationLib lib = new LocationLib();
	private final ScriptCallback ok = new ScriptCallback();
	private final ScriptCallback failed = new ScriptCallback();
	private ShadowLocationManager device;

	@Before
	public void setUp() throws Exception {
		LocationRun.newProcess();
		device = shadowOf(app.getSystemService(LocationManager.class));
	}

	private void grant() {
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
	}

	@Test
	public void currentPositionTimesOut() throws Exception {
		grant();
		// A 2000 ms timeout: after 1 s nothing has failed, and after 3 s in all the failure
		// callback has the timeout code while success never ran.
		lib.execute("getCurrentPosition", new Object[] {ok, failed, table("timeout", 2000.0)});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(failed.calls.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals((double) LocationManagerBase.TIMEOUT_ERROR_CODE, failed.result(1).getTable("code"));
		assertTrue(ok.calls.isEmpty());
	}

	@Test
	public void settingsCheckFailsWhenLocationIsOff() throws Exception {
		// With location switched off the settings check fails with code 1111 without any looper
		// idle.
		device.setLocationEnabled(false);
		lib.execute("checkLocationSettings", new Object[] {table("onSuccess", ok, "onFailure", failed)});
		assertEquals(1111.0, failed.result(1).getTable("code"));
		assertTrue(ok.calls.isEmpty());
	}

	@Test
	public void denialThatTheSystemNoLongerExplainsIsDontAskAgain() throws Exception {
		KonyMain activity = Robolectric.buildActivity(KonyMain.class).get();
		Field current = KonyMain.class.getDeclaredField("activityContext");
		current.setAccessible(true);
		// Sets the static activityContext by reflection so the permission request goes to this
		// activity; it is cleared again right after the result so other tests do not see it.
		current.set(null, activity);
		lib.execute("getCurrentPosition", new Object[] {ok, failed, null});
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Both requested permissions come back as -1, PackageManager.PERMISSION_DENIED; no
		// rationale is set on the shadow activity, and the failure carries the don't-ask-again
		// code.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1, -1});
		current.set(null, null);
		assertEquals((double) LocationManagerBase.PERMISSION_DENIED_DONT_ASK_ERROR, failed.result(1).getTable("code"));
	}
}
