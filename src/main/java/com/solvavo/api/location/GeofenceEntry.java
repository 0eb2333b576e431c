/*
 * Holds one fence's request id, centre and radius in final fields. It is Serializable so it can be
 * stored and read back. Latitude and longitude are boxed Doubles and may be null.
 */
package com.solvavo.api.location;

import java.io.Serializable;

/**
 * A stored fence, enough to build it again after a restart.
 */
public final class GeofenceEntry implements Serializable {

	private final String requestId;
	private final Double latitude;
	private final Double longitude;
	private final float radius;

	public GeofenceEntry(String requestId, Double latitude, Double longitude, float radius) {
		this.requestId = requestId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public String getRequestId() {
		return requestId;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}
