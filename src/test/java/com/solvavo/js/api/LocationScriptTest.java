/*
 * Runs kony.location calls in the JavaScript of an app started by AppHarness and checks what the
 * script saw. NOTE gives each script a seen list that callbacks fill through note, and result()
 * joins it with commas, so one string records which callbacks ran and in what order.
 * LocationRun.newProcess runs before each test; LocationRun then grants or denies permission and
 * moves the device to a latitude and longitude.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;

import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;
import com.solvavo.api.location.LocationRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** kony.location from the script of a started app, while the run moves the device. */
@RunWith(RobolectricTestRunner.class)
public class LocationScriptTest {

	private static final String NOTE = "var seen = []; function note(s) { seen.push(s); } function result() { return seen.join(); }";

	/**
	 * Calls the script's result() with no arguments and takes its first return value.
	 */
	private static Object result() throws Exception {
		return KonyMain.getJavaScriptVM().findFunction("result").execute(null)[0];
	}

	@Before
	public void setUp() throws Exception {
		LocationRun.newProcess();
	}

	@Test
	public void positionAndAWatchThatTheScriptClears() throws Exception {
		LocationRun.grant();
		AppHarness.start();
		// The watch clears itself on its second fix, so the move to 52.7 leaves no note; settings
		// ok is noted before any fix.
		AppHarness.run(NOTE + "kony.location.getCurrentPosition(function(p) { note('now ' + p.coords.latitude); }, null, {timeout: 5000});"
				+ "var fixes = 0; var w = kony.location.watchPosition(function(p) { note('watch ' + p.coords.latitude);"
				+ " if (++fixes == 2) kony.location.clearWatch(w); });"
				+ "kony.location.checkLocationSettings({onSuccess: function() { note('settings ok'); }, onFailure: note});");
		LocationRun.move(52.5, 13.4);
		LocationRun.move(52.6, 13.4);
		LocationRun.move(52.7, 13.4);
		assertEquals("settings ok,now 52.5,watch 52.5,watch 52.6", result());
	}

	@Test
	public void inTheBackgroundOnlyWatchesThatAskForItGoOn() throws Exception {
		LocationRun.grant();
		AppHarness.start();
		AppHarness.run(NOTE + "kony.location.watchPosition(function(p) { note('fg ' + p.coords.latitude); });"
				+ "kony.location.watchPosition(function(p) { note('bg ' + p.coords.latitude); }, null, {requireBackgroundAccess: true});");
		LocationRun.move(52.5, 13.4);
		// While paused only the watch with requireBackgroundAccess gets the fix at 52.6; after
		// resume both get 52.7, the background watch first.
		AppHarness.controller.pause();
		LocationRun.move(52.6, 13.4);
		AppHarness.controller.resume();
		LocationRun.move(52.7, 13.4);
		assertEquals("fg 52.5,bg 52.5,bg 52.6,bg 52.7,fg 52.7", result());
	}

	@Test
	public void deniedPermissionReachesTheScript() throws Exception {
		KonyMain main = AppHarness.start();
		AppHarness.run(NOTE + "kony.location.getCurrentPosition(note, function(e) { note(e.code + ' ' + e.message); });");
		LocationRun.deny(main);
		assertEquals("1 Permission Denied for ACCESS_FINE_LOCATION", result());
	}

	@Test
	public void fenceTransitionsReachTheScript() throws Exception {
		LocationRun.grant();
		AppHarness.start();
		// The fence is 100 m around 52.0, 13.0. Creation is reported by code 103, since that event
		// has no geofenceID; the move to 52.1, about 11 km north, gives EXIT.
		AppHarness.run(NOTE + "kony.location.setGeofencesCallback(function(e) { note(e.type + ' ' + (e.geofenceID || e.code)); });"
				+ "kony.location.createGeofences([{geofenceID: 'home', lat: 52.0, lon: 13.0, radius: 100}]);");
		LocationRun.move(52.0, 13.0);
		LocationRun.move(52.1, 13.0);
		assertEquals("SUCCESS 103,ENTER home,EXIT home", result());
	}
}
