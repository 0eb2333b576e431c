// Stands in for HMS's GeofenceData (not served): a conversion read back from the intent that
// GeofenceService sent; an intent without one (e.g. through an immutable PendingIntent) is a failure.
package com.huawei.hms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofenceData {

	static final String EXTRA_CONVERSION = "com.huawei.hms.location.EXTRA_CONVERSION";
	static final String EXTRA_IDS = "com.huawei.hms.location.EXTRA_IDS";
	static final String EXTRA_LOCATION = "com.huawei.hms.location.EXTRA_LOCATION";

	private int conversion;
	private final List<Geofence> geofences = new ArrayList<Geofence>();
	private Location location;

	public static GeofenceData getDataFromIntent(Intent intent) {
		GeofenceData data = new GeofenceData();
		data.conversion = intent.getIntExtra(EXTRA_CONVERSION, -1);
		data.location = intent.getParcelableExtra(EXTRA_LOCATION);
		String[] ids = intent.getStringArrayExtra(EXTRA_IDS);
		if (ids != null) {
			for (String id : ids) {
				data.geofences.add(new Geofence.Builder().setUniqueId(id).build());
			}
		}
		return data;
	}

	public boolean isFailure() {
		return conversion == -1 || location == null;
	}

	public int getConversion() {
		return conversion;
	}

	public List<Geofence> getConvertingGeofenceList() {
		return geofences;
	}

	public Location getConvertingLocation() {
		return location;
	}
}
