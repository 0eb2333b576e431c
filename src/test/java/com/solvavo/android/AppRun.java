/*
 * Runs the app once as a command. The permission answer and any location fixes come from system
 * properties, and afterwards the captured log and the screen's text are printed.
 */
package com.solvavo.android;

import com.solvavo.api.location.LocationRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (not a test: surefire runs it only by name):
 * mvn -q test -Dtest=AppRun [-Dapp.assets=DIR]. Prints the app's log and the text on the screen.
 * -Dapp.permissions=grant|deny answers the location permission; -Dapp.locations="LAT,LON;LAT,LON"
 * moves the device to each place in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() {
		String permissions = System.getProperty("app.permissions", "");
		// Granting happens before start so that the app's first check already finds the
		// permissions; denying answers the activity's own last request, so it can only follow
		// start.
		if (permissions.equals("grant")) {
			LocationRun.grant();
		}
		KonyMain main = AppHarness.start();
		if (permissions.equals("deny")) {
			LocationRun.deny(main);
		}
		// An unset property splits into one empty string, which the isEmpty check skips;
		// "52.5,13.4;48.1,11.6" gives two moves in that order.
		for (String place : System.getProperty("app.locations", "").split(";")) {
			if (!place.isEmpty()) {
				String[] latLon = place.split(",");
				LocationRun.move(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
			}
		}
		System.out.println("== log");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Android log priorities start at 2 for verbose; subtracting 2 and clamping to 0..5
			// picks one of the six letters, so priority 6 gives index 4, and an out-of-range type
			// gives the first or last letter.
			System.out.println("VDIWEA".charAt(Math.max(0, Math.min(5, item.type - 2))) + "/" + item.tag + ": " + item.msg);
		}
		System.out.println("== screen");
		System.out.print(AppHarness.screenText(main));
	}
}
