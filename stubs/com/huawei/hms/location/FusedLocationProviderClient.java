// Stands in for HMS's FusedLocationProviderClient (not served): the last known fix and the updates
// come from Android's LocationManager (see LocationServices).
package com.huawei.hms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

	private final LocationManager manager;
	private final Map<LocationCallback, LocationListener> listeners = new HashMap<LocationCallback, LocationListener>();

	FusedLocationProviderClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The newest of the providers' last known fixes, or null. */
	public Task<Location> getLastLocation() {
		Location last = null;
		for (String provider : LocationServices.providers(manager)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
		}
		return new Task<Location>(last, null);
	}

	/** A new request for the same callback replaces its earlier one. */
	public Task<Void> requestLocationUpdates(final LocationRequest request, final LocationCallback callback, Looper looper) {
		removeLocationUpdates(callback);
		LocationListener listener = new LocationListener() {
			private int count;

			@Override
			public void onLocationChanged(Location location) {
				if (++count >= request.numUpdates) {
					removeLocationUpdates(callback);
				}
				callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
			}
		};
		listeners.put(callback, listener);
		// Each enabled provider is registered separately, so the callback gets every provider's
		// fixes unfused, each counting toward numUpdates, and onLocationAvailability is never
		// called; HMS fuses the providers into one stream and also reports availability.
		for (String provider : LocationServices.providers(manager)) {
			manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, listener, looper);
		}
		return new Task<Void>(null, null);
	}

	/** Each fix is sent through the PendingIntent, which must be mutable for it to be filled in. */
	public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent) {
		for (String provider : LocationServices.providers(manager)) {
			manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, intent);
		}
		return new Task<Void>(null, null);
	}

	public Task<Void> removeLocationUpdates(LocationCallback callback) {
		LocationListener listener = listeners.remove(callback);
		if (listener != null) {
			manager.removeUpdates(listener);
		}
		return new Task<Void>(null, null);
	}

	public Task<Void> removeLocationUpdates(PendingIntent intent) {
		manager.removeUpdates(intent);
		return new Task<Void>(null, null);
	}
}
