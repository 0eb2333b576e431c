// Stands in for HMS's LocationRequest (not served): the update interval (ms), the smallest
// displacement (m) and the number of updates, which FusedLocationProviderClient applies.
package com.huawei.hms.location;

public class LocationRequest {

	long interval;
	float smallestDisplacement;
	int numUpdates = Integer.MAX_VALUE;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public LocationRequest setSmallestDisplacement(float smallestDisplacement) {
		this.smallestDisplacement = smallestDisplacement;
		return this;
	}

	public LocationRequest setNumUpdates(int numUpdates) {
		this.numUpdates = numUpdates;
		return this;
	}
}
