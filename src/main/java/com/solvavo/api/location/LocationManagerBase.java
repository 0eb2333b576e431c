/*
 * Keeps one lazily created location manager, plus static helpers that turn locations and error
 * codes into script callback calls. getInstance picks the implementation once; onAppBackground
 * unregisters or restarts its requests as the app changes state; nextWatchId hands out watch ids.
 * The public final methods forward to abstract ones that each implementation supplies, and
 * implementations report back through the invoke methods.
 */
package com.solvavo.api.location;

import android.content.Intent;
import android.location.Location;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The location manager behind kony.location: Google's fused provider when Play services are
 * there, else the HMS manager (LocationService). Results reach the script callbacks as tables.
 */
public abstract class LocationManagerBase {

	/**
	 * Codes 1 to 3, 2300 and 2301 each pair with the message declared on the line after them; 2302
	 * has no message here.
	 */
	public static final int LOCATION_PERMISSION_ERROR = 1;
	public static final String LOCATION_PERMISSION_MESSAGE = "Permission Denied for ACCESS_FINE_LOCATION";
	public static final int LOCATION_ERROR_CODE = 2;
	public static final String LOCATION_ERROR_MESSAGE = "Position unavailable";
	public static final int TIMEOUT_ERROR_CODE = 3;
	public static final String TIMEOUT_ERROR_MESSAGE = "Timeout";
	public static final int BACKGROUND_PERMISSION_ERROR = 2300;
	public static final String BACKGROUND_PERMISSION_MESSAGE = "Missing android.permission.ACCESS_BACKGROUND_LOCATION permission in AndroidManifest.xml";
	public static final int PERMISSION_DENIED_ERROR = 2301;
	public static final String PERMISSION_DENIED_MESSAGE = "Permission Denied for ACCESS_BACKGROUND_LOCATION";
	public static final int PERMISSION_DENIED_DONT_ASK_ERROR = 2302;
	/** Watch defaults when the options give no minimumTime (ms) or minimumDistance (m). */
	public static final long DEFAULT_MINIMUM_TIME = 10000L;
	public static final long DEFAULT_MINIMUM_DISTANCE = 0L;

	private static LocationManagerBase instance;
	/**
	 * Counter behind nextWatchId. It starts at 0, so the first id is 1, which leaves 0 free for
	 * LocationService's single-shot request.
	 */
	private static long lastWatchId;

	/**
	 * Synchronized so that concurrent first calls create only one manager; the choice is made once
	 * and kept for the process.
	 */
	public static synchronized LocationManagerBase getInstance() {
		if (instance == null) {
			instance = GooglePlayLocationManager.checkPlayServices() ? new GooglePlayLocationManager() : new LocationService();
		}
		return instance;
	}

	/** The app goes to the background (true) or comes back: only requests that need background access run there. */
	public static synchronized void onAppBackground(boolean background) {
		// Before the first getInstance call there is nothing to pause or resume.
		if (instance != null) {
			if (background) {
				// In LocationService, passing false leaves requests that need background access
				// registered.
				instance.unregisterAll(false);
			} else {
				instance.stopAll();
			}
		}
	}

	/**
	 * The pre-increment under the class lock gives each caller a distinct id: 1, then 2, then 3.
	 */
	public static synchronized long nextWatchId() {
		return ++lastWatchId;
	}

	/** Calls back with {coords = {latitude, longitude, altitude, accuracy, heading, speed}, timestamp}. */
	public static void invokeSuccessCallback(Object callback, Location location) {
		// A callback that is not a Function, including null, is ignored without any call.
		if (!(callback instanceof Function)) {
			return;
		}
		// A null location still calls back, with nil in place of the position table.
		Object position = LuaNil.nil;
		if (location != null) {
			LuaTable coords = new LuaTable();
			coords.setTable("latitude", location.getLatitude());
			coords.setTable("longitude", location.getLongitude());
			coords.setTable("altitude", location.getAltitude());
			// Float readings are widened to double, as is the long timestamp, so every number
			// reaches the script as a double.
			coords.setTable("accuracy", (double) location.getAccuracy());
			coords.setTable("heading", (double) location.getBearing());
			coords.setTable("speed", (double) location.getSpeed());
			LuaTable table = new LuaTable();
			table.setTable("coords", coords);
			table.setTable("timestamp", (double) location.getTime());
			position = table;
		}
		((Function) callback).executeAsync(new Object[] { position });
	}

	/** Calls back with {code, message}. */
	public static void invokeErrorCallback(Object callback, int code, String message) {
		if (callback instanceof Function) {
			LuaTable error = new LuaTable();
			error.setTable("code", (double) code);
			error.setTable("message", message);
			// Unlike the success path, the error table goes through CommonUtil.executeCallback
			// rather than executeAsync.
			CommonUtil.executeCallback(error, (Function) callback);
		}
	}

	public static void invokeSettingsSuccessCallback(Object callback) {
		if (callback instanceof Function) {
			((Function) callback).executeAsync(new Object[0]);
		}
	}

	/** Calls back with {code}: 1111 a change is needed but no prompt was allowed, 1112 it can't be changed, 1113 the user declined. */
	public static void invokeSettingsErrorCallback(Object callback, int code) {
		// Only code is set; this table has no message field.
		if (callback instanceof Function) {
			LuaTable error = new LuaTable();
			error.setTable("code", (double) code);
			CommonUtil.executeCallback(error, (Function) callback);
		}
	}

	public static void reportError(Object callback, int code, String message) {
		invokeErrorCallback(callback, code, message);
	}

	public final void getCurrentPosition(Object success, Object error, LuaTable options) {
		getCurrentPosition2(success, error, options);
	}

	public final long watchPosition(Object success, Object error, LuaTable options, long watchId) {
		return watchPosition2(success, error, options, watchId);
	}

	public final void checkLocationSettings(Object success, Object error, LuaTable options) {
		checkLocationSettings2(success, error, options);
	}

	/** Hands a location-updates broadcast (the job service's work) to the watch it names. */
	public final void processLocationUpdates(Intent intent, String action) {
		handleLocationIntent(intent, action);
	}

	/** True for a watch id that watchPosition returned but that never started (its permission was denied). */
	public final boolean isDenied(long watchId) {
		// Any id that is not among the manager's watches counts as denied, including one never
		// issued or one already removed with removeWatch.
		return !hasWatch(watchId);
	}

	public final void removeWatch(long watchId) {
		clearWatch(watchId);
	}

	/** Starts again the sessions that don't need background access (after unregisterAll(false)). */
	public abstract void stopAll();

	/**
	 * In LocationService, true removes every request; false spares the requests that need
	 * background access.
	 */
	public abstract void unregisterAll(boolean dontRequestRemove);

	public abstract boolean hasWatch(long watchId);

	public abstract void getCurrentPosition2(Object success, Object error, LuaTable options);

	public abstract long watchPosition2(Object success, Object error, LuaTable options, long id);

	public abstract void clearWatch(long watchId);

	public abstract void checkLocationSettings2(Object success, Object error, LuaTable options);

	public abstract void handleLocationIntent(Intent intent, String action);
}
