// Stands in for HMS's Geofence (not served): a round area with its id and the conversions (1 enter,
// 2 exit) it reports, which GeofenceService watches.
package com.huawei.hms.location;

public class Geofence {

	final String uniqueId;
	final double latitude;
	final double longitude;
	final float radius;
	final int conversions;

	Geofence(String uniqueId, double latitude, double longitude, float radius, int conversions) {
		this.uniqueId = uniqueId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.conversions = conversions;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public static final class Builder {
		private String uniqueId;
		private double latitude;
		private double longitude;
		private float radius;
		private int conversions;

		public Builder setUniqueId(String uniqueId) {
			this.uniqueId = uniqueId;
			return this;
		}

		public Builder setRoundArea(double latitude, double longitude, float radius) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			return this;
		}

		/** Only -1 (never expires) is asked for; the fences here don't expire. */
		public Builder setValidContinueTime(long duration) {
			return this;
		}

		public Builder setConversions(int conversions) {
			this.conversions = conversions;
			return this;
		}

		public Geofence build() {
			return new Geofence(uniqueId, latitude, longitude, radius, conversions);
		}
	}
}
