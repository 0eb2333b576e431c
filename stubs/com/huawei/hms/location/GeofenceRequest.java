// Stands in for HMS's GeofenceRequest (not served): the fences to add and the conversions (1 enter)
// reported when the first fix already falls inside a fence.
package com.huawei.hms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofenceRequest {

	final List<Geofence> geofences;
	final int initConversions;

	GeofenceRequest(List<Geofence> geofences, int initConversions) {
		this.geofences = geofences;
		this.initConversions = initConversions;
	}

	public static final class Builder {
		private final List<Geofence> geofences = new ArrayList<Geofence>();
		private int initConversions;

		public Builder setInitConversions(int initConversions) {
			this.initConversions = initConversions;
			return this;
		}

		public Builder createGeofenceList(List<Geofence> geofences) {
			this.geofences.addAll(geofences);
			return this;
		}

		public GeofenceRequest build() {
			return new GeofenceRequest(geofences, initConversions);
		}
	}
}
