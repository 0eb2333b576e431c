/*
 * Base for the geofence controller. getInstance takes GeofenceController's instance and registers
 * the stored fences again while recreatePending is set. Transitions are broadcast through one
 * lazily built PendingIntent. Events become a table that is passed asynchronously to the script
 * function held in luaCallback. The public final methods forward to the abstract ones that the
 * controller implements.
 */
package com.solvavo.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * The geofences behind kony.location (GeofenceController does the work). Events reach the script
 * callback as a table {geofenceID, lat, lon, type, code, message}; type is ENTER, EXIT, SUCCESS or
 * ERROR.
 */
public abstract class GeofenceBase {

	public static final String TAG = "KonyGeofence";
	/**
	 * Both the intent built here and the receiver's check use this action, so the two must match.
	 */
	static final String ACTION_GEOFENCE_TRANSITION = "com.solvavo.api.location.action.GEOFENCE_TRANSITION";

	Function luaCallback;
	boolean hasPendingEvents;
	/** The stored fences are registered again on first use in a process (after boot or a restart of the app). */
	boolean recreatePending = true;
	private PendingIntent pendingIntent;

	public static GeofenceBase getInstance() {
		GeofenceBase controller = GeofenceController.getInstance();
		// The flag is checked on every call, so the fences are rebuilt on each getInstance until
		// something clears it.
		if (controller.recreatePending) {
			controller.recreateFences();
		}
		return controller;
	}

	static GeofenceBase currentController() {
		return getInstance();
	}

	/** Transitions go as broadcasts to KonyGeoTransitionsBroadcastReceiver; the provider fills them in, so it is mutable. */
	final PendingIntent pendingIntent() {
		// Built once and then reused, so every fence shares request code 0 and this same intent;
		// FLAG_UPDATE_CURRENT keeps that single PendingIntent.
		if (pendingIntent == null) {
			Context context = KonyApplication.getAppContext();
			Intent intent = new Intent(context, KonyGeoTransitionsBroadcastReceiver.class)
					.setAction(ACTION_GEOFENCE_TRANSITION)
					.setPackage(context.getPackageName());
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			// From Android 12 (API S), a PendingIntent must state whether it is mutable or
			// immutable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				flags |= PendingIntent.FLAG_MUTABLE;
			}
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
		}
		return pendingIntent;
	}

	/** Dropped while no callback is set. */
	public final void sendCallback(String geofenceID, double lat, double lon, String type, String code, String message) {
		if (luaCallback == null) {
			return;
		}
		LuaTable event = new LuaTable();
		event.setTable("geofenceID", geofenceID);
		event.setTable("lat", lat);
		event.setTable("lon", lon);
		event.setTable("type", type);
		event.setTable("code", code);
		event.setTable("message", message);
		luaCallback.executeAsync(new Object[] { event });
	}

	public final void sendGeofenceEvent(String geofenceID, double lat, double lon, String type, String code, String message) {
		sendCallback(geofenceID, lat, lon, type, code, message);
	}

	public final void clearGeofences(Object[] params) {
		clearAllGeofences(params);
	}

	public final void setCallback(Object[] params) {
		setGeoFenceCallbacks(params);
	}

	public abstract void recreateFences();

	public abstract void createGeofences(Object[] params);

	public abstract void clearAllGeofences(Object[] params);

	public abstract void setGeoFenceCallbacks(Object[] params);

	public abstract void onHandleWork(Intent intent);
}
