/*
 * Forwards each location result from HMS location updates to onLocation of the request state it
 * was built with.
 */
package com.solvavo.api.location;

import android.location.Location;

import com.huawei.hms.location.LocationAvailability;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationResult;

final class LocationUpdateCallback extends LocationCallback {
	
	private LocationService.LocationRequestState state;
	
	LocationUpdateCallback(LocationService.LocationRequestState state) {
		this.state = state;
	}

	@Override
	public void onLocationResult(LocationResult locationResult) {
		// A result holding several fixes is reduced to its last one, so earlier fixes in the same
		// result are not passed on.
		Location location = locationResult.getLastLocation();
		state.onLocation(location);
	}
	
	@Override
	public void onLocationAvailability(LocationAvailability locationAvailability) {
		if (locationAvailability != null) {
			locationAvailability.isLocationAvailable();
		}
	}
}
