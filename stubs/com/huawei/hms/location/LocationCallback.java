// Stands in for HMS's LocationCallback (not served): told of each fix by FusedLocationProviderClient.
package com.huawei.hms.location;

public abstract class LocationCallback {

	public void onLocationResult(LocationResult locationResult) {
	}

	public void onLocationAvailability(LocationAvailability locationAvailability) {
	}
}
