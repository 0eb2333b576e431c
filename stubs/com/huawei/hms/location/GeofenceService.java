// Stands in for HMS's GeofenceService (not served): keeps the fences and works out their
// conversions from the fixes Android's LocationManager reports: ENTER (1) when a fix falls inside a
// fence after one outside, EXIT (2) when it falls outside after one inside; for the first fix after
// a fence was added, the request's initial conversions say whether being inside is reported. Each
// conversion goes out through the fence's PendingIntent, filled in as GeofenceData reads it.
package com.huawei.hms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofenceService implements LocationListener {

	private static final class Fence {
		Geofence geofence;
		PendingIntent intent;
		int initConversions;
		Boolean inside;
	}

	private final Context context;
	private final LocationManager manager;
	private final Map<String, Fence> fences = new LinkedHashMap<String, Fence>();

	GeofenceService(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Task<Void> createGeofenceList(GeofenceRequest request, PendingIntent intent) {
		if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return new Task<Void>(null, new ApiException(GeofenceErrorCodes.GEOFENCE_INSUFFICIENT_PERMISSION, "location permission missing"));
		}
		boolean listening = !fences.isEmpty();
		for (Geofence geofence : request.geofences) {
			Fence fence = new Fence();
			fence.geofence = geofence;
			fence.intent = intent;
			fence.initConversions = request.initConversions;
			fences.put(geofence.getUniqueId(), fence);
		}
		if (!listening) {
			for (String provider : LocationServices.providers(manager)) {
				manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
			}
		}
		return new Task<Void>(null, null);
	}

	public Task<Void> deleteGeofenceList(List<String> ids) {
		fences.keySet().removeAll(ids);
		if (fences.isEmpty()) {
			manager.removeUpdates(this);
		}
		return new Task<Void>(null, null);
	}

	@Override
	public void onLocationChanged(Location location) {
		for (Fence fence : new ArrayList<Fence>(fences.values())) {
			float[] distance = new float[1];
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), fence.geofence.latitude, fence.geofence.longitude, distance);
			boolean inside = distance[0] <= fence.geofence.radius;
			// Only enter (1) and exit (2) are worked out, so a fence that asks for the dwell
			// conversion (4), which HMS also reports after a stay inside, never gets it here.
			int conversion = inside ? 1 : 2;
			boolean changed = fence.inside == null ? (fence.initConversions & conversion) != 0 : fence.inside != inside;
			fence.inside = inside;
			if (changed && (fence.geofence.conversions & conversion) != 0) {
				Intent data = new Intent()
						.putExtra(GeofenceData.EXTRA_CONVERSION, conversion)
						.putExtra(GeofenceData.EXTRA_IDS, new String[] { fence.geofence.getUniqueId() })
						.putExtra(GeofenceData.EXTRA_LOCATION, location);
				try {
					fence.intent.send(context, 0, data);
				} catch (PendingIntent.CanceledException e) {
					fences.remove(fence.geofence.getUniqueId());
				}
			}
		}
	}
}
