// Stands in for HMS's LocationServices (not served): its clients work through Android's own
// LocationManager, listening to every enabled provider but the passive one.
package com.huawei.hms.location;

import android.content.Context;
import android.location.LocationManager;

import java.util.List;

public class LocationServices {

	public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
		return new FusedLocationProviderClient(context);
	}

	public static GeofenceService getGeofenceService(Context context) {
		return new GeofenceService(context);
	}

	static List<String> providers(LocationManager manager) {
		List<String> providers = manager.getProviders(true);
		providers.remove(LocationManager.PASSIVE_PROVIDER);
		return providers;
	}
}
