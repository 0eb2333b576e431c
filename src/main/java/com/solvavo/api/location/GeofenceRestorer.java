/*
 * Registers every geofence kept in GeofenceStorage again, rebuilding each one from its stored
 * GeofenceEntry and passing the list to the owner's addGeofences in one call. GeofenceController
 * posts it to the main handler from recreateFences. Missing or empty storage ends the run without
 * contacting the service.
 */
package com.solvavo.api.location;

import android.content.Context;

import com.huawei.hms.location.Geofence;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import storage.GeofenceStorage;

final class GeofenceRestorer
implements Runnable {
	
	private GeofenceController owner;
	
	GeofenceRestorer(GeofenceController owner){
		this.owner = owner;
	}
	@Override
	public final void run() {
		Context context = KonyApplication.getAppContext();
		Object geofenceRequstIdOject = new GeofenceStorage(context).load("geoFenceRequestIds");
		if (!(geofenceRequstIdOject instanceof Hashtable))
			return;

		Hashtable geofenceIds = (Hashtable) geofenceRequstIdOject;
		if (geofenceIds.size() <= 0) {
			return;
		}

		Enumeration idEnum = geofenceIds.keys();
		ArrayList<Geofence> fenceList = new ArrayList<Geofence>();
		while (idEnum.hasMoreElements()) {
			String requestId = (String)idEnum.nextElement();
			// Values are cast to GeofenceEntry, the type createGeofences stores, and rebuilt with
			// the same builder, so the settings match the first registration.
			GeofenceEntry geofenceEntry = (GeofenceEntry)geofenceIds.get(requestId);
			Geofence geofence = GeofenceController.buildGeofence(geofenceEntry.getRequestId(), geofenceEntry.getLatitude(), geofenceEntry.getLongitude(), geofenceEntry.getRadius());	
			fenceList.add(geofence);
		}
		if (fenceList.size() > 0) {
			owner.addGeofences(fenceList);
		}
	
		
	}
	

}
