/*
 * Serves position requests through the HMS fused client. getCurrentPosition2 replaces any running
 * single request, and watchPosition2 stores one request per watch id. Both build a
 * LocationRequestState and call register, which asks for updates, arms the timeout and asks for
 * the last known location. Fixes arrive through callbacks, or by broadcast to handleLocationIntent
 * for watches that improve background frequency. Each fix or timeout then ends a single shot or
 * rearms a watch's timer.
 */
package com.solvavo.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import androidx.core.location.LocationManagerCompat;

import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.location.LocationServices;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * The location manager over the HMS fused client, used when Play services are not there: one
 * getCurrentPosition request at a time plus any number of watches keyed by watch id.
 */
public final class LocationService extends LocationManagerBase {

	static String TAG = "KonyHmsLocationService";

	private LocationRequestState singleRequest;
	/**
	 * Keyed by watch id; single shots are never stored here, so hasWatch is false for them.
	 */
	private final Hashtable<Long, LocationRequestState> watches = new Hashtable<Long, LocationRequestState>();
	private final FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(KonyApplication.getAppContext());

	static void deliverLocation(Object callback, Location location) {
		invokeSuccessCallback(callback, location);
	}

	private List<LocationRequestState> requests() {
		// The loops below work on this snapshot list, not on the live table.
		List<LocationRequestState> all = new ArrayList<LocationRequestState>(watches.values());
		if (singleRequest != null) {
			all.add(singleRequest);
		}
		return all;
	}

	@Override
	public void stopAll() {
		for (LocationRequestState state : requests()) {
			// Requests that need background access were never paused, so they are not registered a
			// second time.
			if (!state.requireBackgroundAccess) {
				state.register();
			}
		}
	}

	@Override
	public void unregisterAll(boolean dontRequestRemove) {
		for (LocationRequestState state : requests()) {
			// With dontRequestRemove false, only requests without background access stop; with
			// true, every request stops.
			if (!state.requireBackgroundAccess || dontRequestRemove) {
				state.unregister();
			}
		}
	}

	@Override
	public boolean hasWatch(long watchId) {
		return watches.containsKey(watchId);
	}

	@Override
	public void getCurrentPosition2(Object success, Object error, LuaTable options) {
		if (singleRequest != null) {
			// Only one single shot runs at a time; the earlier one stops without any callback.
			singleRequest.unregister();
		}
		singleRequest = new LocationRequestState(success, error, options, 0);
		singleRequest.register();
	}

	@Override
	public long watchPosition2(Object success, Object error, LuaTable options, long id) {
		LocationRequestState state = new LocationRequestState(success, error, options, id);
		// Stored before register, so handleLocationIntent can find the watch by id as soon as
		// updates flow.
		watches.put(id, state);
		state.register();
		return id;
	}

	@Override
	public void clearWatch(long watchId) {
		LocationRequestState state = watches.remove(watchId);
		if (state != null) {
			state.unregister();
		}
	}

	/** Without a settings dialog to offer, a switched-off location gives 1111, or 1112 when a change was asked for. */
	@Override
	public void checkLocationSettings2(Object success, Object error, LuaTable options) {
		LocationManager manager = (LocationManager) KonyApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		if (LocationManagerCompat.isLocationEnabled(manager)) {
			invokeSettingsSuccessCallback(success);
		} else {
			// Anything toBoolean does not turn into TRUE counts as false and gives 1111.
			boolean modify = Boolean.TRUE.equals(CommonUtil.toBoolean(options.getTable("requestModifyLocationSettings")));
			invokeSettingsErrorCallback(error, modify ? 1112 : 1111);
		}
	}

	/** A background update: the intent's first category is the watch id. */
	@Override
	public void handleLocationIntent(Intent intent, String action) {
		LocationResult result = LocationResult.extractResult(intent);
		Set<String> categories = intent.getCategories();
		// The action must match the one given, and the intent must carry a result and at least one
		// category; otherwise it is dropped.
		if (!action.equals(intent.getAction()) || result == null || categories == null || categories.isEmpty()) {
			return;
		}
		// The category string is parsed as the watch id set in createPendingIntent, so "7" selects
		// watch 7; a non-numeric category throws NumberFormatException.
		LocationRequestState state = watches.get(Long.valueOf(categories.iterator().next()));
		if (state != null) {
			state.onLocation(result.getLastLocation());
		}
	}

	/** One request, single shot (watch id 0) or watch; also the Runnable its timeout runs. */
	final class LocationRequestState implements Runnable {
		Object successCallback;
		Object errorCallback;
		/**
		 * A value of 0 or less means startTimer never arms a timer.
		 */
		long timeout;
		long maximumAge;
		/** A single shot answered from the cache keeps its request up to 60 s for a fresh fix. */
		boolean keepUpdating;
		/** Set once the cache answered: later fixes and the timeout then end the request silently. */
		boolean updating;
		boolean requireBackgroundAccess;
		private boolean improveBackgroundFrequency;
		private final long watchId;
		private boolean stopped;
		private final LocationRequest request = LocationRequest.create();
		private final LocationCallback callback = new LocationUpdateCallback(this);
		private PendingIntent pendingIntent;

		LocationRequestState(Object success, Object error, LuaTable options, long watchId) {
			successCallback = success;
			errorCallback = error;
			this.watchId = watchId;
			keepUpdating = watchId == 0;
			long minimumTime = DEFAULT_MINIMUM_TIME;
			long minimumDistance = DEFAULT_MINIMUM_DISTANCE;
			// When options is null, timeout and maximumAge stay 0, both flags stay false, and a
			// watch uses 10000 and 0.
			if (options != null) {
				timeout = number(options, "timeout", 0);
				maximumAge = number(options, "maximumAge", 0);
				minimumTime = number(options, "minimumTime", minimumTime);
				minimumDistance = number(options, "minimumDistance", minimumDistance);
				requireBackgroundAccess = Boolean.TRUE.equals(CommonUtil.toBoolean(options.getTable("requireBackgroundAccess")));
				// Only watches can use the broadcast path; for a single shot this flag is always
				// false.
				improveBackgroundFrequency = watchId != 0 && Boolean.TRUE.equals(CommonUtil.toBoolean(options.getTable("improveBGLocationUpdateFrequency")));
			}
			if (watchId == 0) {
				request.setNumUpdates(1);
			} else {
				request.setInterval(minimumTime);
				request.setSmallestDisplacement(minimumDistance);
			}
		}

		private long number(LuaTable options, String key, long dflt) {
			// The value goes through Double and longValue truncates it, so 2500.9 becomes 2500.
			return ((Double) CommonUtil.convert(options.getTable(key), 1, Double.valueOf(dflt))).longValue();
		}

		void register() {
			stopped = false;
			if (improveBackgroundFrequency) {
				// Background-frequency watches receive their fixes as broadcasts through the
				// PendingIntent, not through the callback.
				client.requestLocationUpdates(request, createPendingIntent()).addOnFailureListener(new FirstUpdateFailureListener(this));
			} else {
				client.requestLocationUpdates(request, callback, Looper.getMainLooper()).addOnFailureListener(new FirstUpdateFailureListener(this));
			}
			startTimer();
			// The cached last fix can answer before any fresh update arrives;
			// LastLocationSuccessListener handles it.
			client.getLastLocation().addOnSuccessListener(new LastLocationSuccessListener(this));
		}

		/** Asks for fixes again (a single shot answered from the cache) and restarts the timer. */
		void requestUpdates() {
			client.requestLocationUpdates(request, callback, Looper.getMainLooper()).addOnFailureListener(new SecondUpdateFailureListener(this));
			// Passing null, as unregister and end also do, resets this state's timer before a new
			// one is armed.
			KonyMain.setTimer(this, null);
			startTimer();
		}

		void unregister() {
			// Updates are removed the same way they were requested: by PendingIntent if one was
			// built, otherwise by callback.
			if (pendingIntent != null) {
				client.removeLocationUpdates(pendingIntent);
			} else {
				client.removeLocationUpdates(callback);
			}
			KonyMain.setTimer(this, null);
			// After this, onLocation and run return at once, so late fixes or timer runs have no
			// effect.
			stopped = true;
		}

		private void startTimer() {
			if (timeout > 0) {
				KonyMain.setTimer(this, timeout);
			}
		}

		void onLocation(Location location) {
			if (location == null || stopped) {
				return;
			}
			// Once the cache has answered, a fresh fix is not reported again; it only ends the
			// request.
			if (!updating) {
				deliverLocation(successCallback, location);
			}
			end();
		}

		/** The timeout: no fix came within it. */
		@Override
		public void run() {
			if (stopped) {
				return;
			}
			if (!updating) {
				invokeErrorCallback(errorCallback, TIMEOUT_ERROR_CODE, TIMEOUT_ERROR_MESSAGE);
			}
			end();
		}

		/** A single shot is over; a watch waits for its next fix within the timeout. */
		private void end() {
			// Watch id 0 is the single shot: it unregisters and clears the manager's slot, so the
			// next getCurrentPosition starts fresh.
			if (watchId == 0) {
				unregister();
				singleRequest = null;
			} else {
				// A watch stays registered and its timeout restarts after each fix or timeout, so
				// the error fires again for every quiet period.
				KonyMain.setTimer(this, null);
				startTimer();
			}
		}

		/** Updates go as broadcasts to KonyLocationUpdatesBroadcastReceiver; the provider fills in the fix, so it is mutable. */
		private PendingIntent createPendingIntent() {
			if (pendingIntent == null) {
				Context context = KonyApplication.getAppContext();
				Intent intent = new Intent(context, KonyLocationUpdatesBroadcastReceiver.class)
						.setAction(KonyLocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES)
						.addCategory(String.valueOf(watchId))
						.setPackage(context.getPackageName());
				int flags = PendingIntent.FLAG_UPDATE_CURRENT;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					flags |= PendingIntent.FLAG_MUTABLE;
				}
				// Using the watch id as the request code, together with its own category, gives
				// each watch a separate PendingIntent; otherwise FLAG_UPDATE_CURRENT would
				// overwrite another watch's intent.
				pendingIntent = PendingIntent.getBroadcast(context, (int) watchId, intent, flags);
			}
			return pendingIntent;
		}
	}
}
