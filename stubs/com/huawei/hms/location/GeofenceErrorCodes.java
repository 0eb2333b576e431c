// Stands in for HMS's GeofenceErrorCodes (not served): the status codes GeofenceService fails with.
package com.huawei.hms.location;

public class GeofenceErrorCodes {

	public static final int GEOFENCE_INSUFFICIENT_PERMISSION = 10204;

	public static String getErrorMessage(int code) {
		return code == GEOFENCE_INSUFFICIENT_PERMISSION ? "GEOFENCE_INSUFFICIENT_PERMISSION" : "UNKNOWN_GEOFENCE_ERROR " + code;
	}
}
