/*
 * Passes the newest location of each update batch from the fused provider to its session's
 * onLocation, which ignores null.
 */
package com.solvavo.api.location;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

final class LocationCallbackAdapter extends LocationCallback {

	private GooglePlayLocationManager.LocationSession session;
	
	LocationCallbackAdapter(GooglePlayLocationManager.LocationSession session) {
		
		this.session = session;
		
	}
	
	  @Override
	    public final void onLocationResult(LocationResult locationResult) {
	        Location location = locationResult.getLastLocation();
	        session.onLocation(location);
	  }
	
}
