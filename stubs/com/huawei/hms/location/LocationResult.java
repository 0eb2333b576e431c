// Stands in for HMS's LocationResult (not served): fixes from FusedLocationProviderClient, or the
// fix that Android's LocationManager put into a PendingIntent's intent.
package com.huawei.hms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.List;

public class LocationResult {

	private final List<Location> locations;

	LocationResult(List<Location> locations) {
		this.locations = locations;
	}

	public Location getLastLocation() {
		return locations.isEmpty() ? null : locations.get(locations.size() - 1);
	}

	public static LocationResult extractResult(Intent intent) {
		Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
		return location == null ? null : new LocationResult(Collections.singletonList(location));
	}
}
