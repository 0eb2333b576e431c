/*
 * Acts on the device for location tests. It grants or denies the location permissions, reports
 * fixes to Robolectric's LocationManager, and resets the static location singletons as if a new
 * process started. move runs the app's loopers, then routes any broadcasts aimed at the two
 * location receivers straight into their job services. It clears the broadcasts so that each move
 * handles only its own.
 */
package com.solvavo.api.location;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * What a run does to the device for kony.location: answers the permission request, moves the
 * device, and runs the work that the location receivers hand to their job services (Robolectric's
 * JobScheduler keeps no work).
 */
public final class LocationRun {

	/**
	 * Elapsed-realtime clock in seconds, shared by every move in the JVM; each move adds 10, so no
	 * two fixes carry the same elapsed time.
	 */
	private static long seconds;

	/** A new process: the location and geofence managers are made again, for this test's app. */
	public static void newProcess() throws Exception {
		// Both classes keep a private static field named instance; setting it to null makes the
		// next access build a new manager.
		for (Class<?> type : new Class<?>[] {LocationManagerBase.class, GeofenceController.class}) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	public static void grant() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION");
	}

	/** The user says no to the activity's last request (a request that the system would explain again). */
	public static void deny(KonyMain main) {
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		// -1 is PackageManager.PERMISSION_DENIED, given for every permission in the request.
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, -1);
		for (String permission : request.requestedPermissions) {
			// A rationale flag of true marks the denial as one the system would explain again, not
			// a permanent refusal.
			shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		}
		// The activity's callback is called directly with the last request's code, as after the
		// user answers the dialog.
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		AppHarness.idle();
	}

	/** The device reports a fix, ten seconds after the one before. */
	public static void move(double lat, double lon) {
		Application app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// Wall time is real, but elapsed time comes from the counter: the first move in the JVM
		// gets 10 s, that is 10,000,000,000 ns, and the next gets 20 s.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos((seconds += 10) * 1000000000L);
		// The fix goes to Robolectric's LocationManager shadow; idle then lets the app's listeners
		// and receivers run.
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		AppHarness.idle();
		// Broadcasts aimed at the two location receivers go straight to their job services'
		// onHandleWork, since Robolectric's JobScheduler keeps no enqueued work. Intents without a
		// component match neither receiver and are skipped.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			String receiver = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
			if (receiver.equals(KonyGeoTransitionsBroadcastReceiver.class.getName())) {
				Robolectric.buildService(KonyGeoTransitionsJobIntentService.class).get().onHandleWork(intent);
			} else if (receiver.equals(KonyLocationUpdatesBroadcastReceiver.class.getName())) {
				Robolectric.buildService(KonyLocationUpdatesJobIntentService.class).get().onHandleWork(intent);
			}
		}
		// Cleared so that the next move does not handle these intents again.
		shadowOf(app).clearBroadcastIntents();
		AppHarness.idle();
	}
}
