/*
 * Keeps one shared controller that registers circular geofences with the HMS geofence service and
 * stores their parameters in GeofenceStorage under "geoFenceRequestIds". createGeofences checks
 * the script tables, saves the entries and calls addGeofences, whose result reaches
 * GeofenceCreateListener. clearAllGeofences deletes every stored ID and leaves clearing storage to
 * GeofenceRemoveListener. recreateFences posts a GeofenceRestorer to register the stored entries
 * again. onHandleWork turns transition intents into callbacks, or queues them until
 * setGeoFenceCallbacks supplies a function and drains the queue.
 */
package com.solvavo.api.location;

import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.location.Geofence;
import com.huawei.hms.location.GeofenceData;
import com.huawei.hms.location.GeofenceRequest;
import com.huawei.hms.location.GeofenceService;
import com.huawei.hms.location.LocationServices;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import storage.GeofenceStorage;

public final class GeofenceController extends GeofenceBase {
	/**
	 * singleton instance
	 */
	private static GeofenceController instance;


	/**
	 * Geofence events received while no callback was set
	 */
	private ArrayList<GeofenceData> pendingEvents = new ArrayList<>();
	private GeofenceService geofenceService;



	private GeofenceController() {
		geofenceService = LocationServices.getGeofenceService(KonyApplication.getAppContext());
	}

	/**
	 * Creates the instance on the first call; later calls return the same object, so pendingEvents
	 * and the service handle are shared by every caller.
	 */
	public static GeofenceController getInstance(){
		if(instance == null){
			instance = new GeofenceController();
		}
		return instance;
	}

	/**
	 * registers all the stored geofences again when location is enabled
	 */
	@Override
	public final void recreateFences() {
		KonyApplication.getLogger().log(0, TAG, "recreateFences");
		LocationManager locationManager = (LocationManager) KonyApplication.getAppContext().getSystemService(android.content.Context.LOCATION_SERVICE);
		// only when the GPS provider is enabled
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			// Restoring runs on KonyMain's handler; when none exists yet, recreatePending is set
			// to true instead, and with GPS off nothing is posted and the flag keeps its value.
			if(KonyMain.getHandler() != null){
				KonyMain.getHandler().post(new GeofenceRestorer(this));
				this.recreatePending = false;
			}
			else{
				KonyApplication.getLogger().log(0, TAG, "handler is not initialized");
				this.recreatePending = true;
			}
		}
	}

	@Override
	public final void createGeofences(Object[] params) {
		KonyApplication.getLogger().log(0, TAG, "createGeofences");
		// Stored IDs map to GeofenceEntry values; anything other than a Hashtable under the key,
		// including nothing saved, starts an empty map.
		GeofenceStorage geofenceStorage = new GeofenceStorage(KonyApplication.getAppContext());
		Object geofenceRequstIdOject = geofenceStorage.load("geoFenceRequestIds");
		Hashtable geofenceIds;
		if (geofenceRequstIdOject instanceof Hashtable)
			geofenceIds = (Hashtable) geofenceRequstIdOject;
		else
			geofenceIds = new Hashtable();

		// params[0] is read as a LuaTable whose list part holds one table per fence; items that
		// are not tables are skipped without a callback.
		LuaTable geofenceListTable = (LuaTable)params[0];
		List<Object> geofenceList = geofenceListTable.list;
		ArrayList<Geofence> fenceList = new ArrayList<Geofence>();
		for (Object geofencedata: geofenceList) {

			if (!(geofencedata instanceof LuaTable)) {
				continue;
			}
			LuaTable geofenceTable = (LuaTable) geofencedata;
			// Type 2 yields a String and type 1 a Double, as the casts below rely on; a null
			// result reports code 101 for that entry only.
			Object idObject = CommonUtil.convertToType(geofenceTable.getTable("geofenceID"), 2);
			if (idObject == null) {
				// Invalid parameter
				sendCallback(null, 0, 0, "ERROR", "101", "Invalid Parameter geofenceID");
				continue;
			}
			String geofenceID = (String) idObject;
			Object latObject  = CommonUtil.convertToType(geofenceTable.getTable("lat"), 1);
			if (latObject == null) {
				// Invalid parameter
				sendCallback(geofenceID, 0, 0, "ERROR", "101", "Invalid Parameter latitude");
				continue;
			}
			Double lat = (Double) latObject;
			Object lonObject  = CommonUtil.convertToType(geofenceTable.getTable("lon"), 1);
			if (lonObject == null) {
				// Invalid parameter
				sendCallback(geofenceID, 0, 0, "ERROR", "101", "Invalid Parameter longitude");
				continue;
			}
			Double lon = (Double) lonObject;
			Object radiusObject = CommonUtil.convertToType(geofenceTable.getTable("radius"), 2);
			if (radiusObject == null) {
				// Invalid parameter
				sendCallback(geofenceID, 0, 0, "ERROR", "101", "Invalid Parameter radius");
				continue;
			}
			// Radius comes back as a string and is parsed, so "150" gives 150.0f, while "abc"
			// reports 101 together with the coordinates already read.
			float radius = 0.0f;
			try {
				radius = Float.parseFloat((String) radiusObject);
			}
			catch (Exception ex) {
				// Invalid parameter
				sendCallback(geofenceID, lat, lon, "ERROR", "101", "Invalid Parameter radius");
				continue;
			}
			// The map holds the stored IDs and those accepted earlier in this call, so in a list
			// with two entries named "a", the first is registered and the second reports code 100.
			if (geofenceIds.containsKey(geofenceID)) {
				// The fence already exists
				sendCallback(geofenceID, lat, lon, "ERROR", "100", "Duplicate Geofence");
				continue;
			}

			try {
				Geofence geofence = buildGeofence(geofenceID, lat, lon, radius);
				fenceList.add(geofence);
				GeofenceEntry geofenceEntry = new GeofenceEntry(geofenceID,lat,lon,radius);
				// The entry is recorded only after buildGeofence succeeds, so a rejected fence
				// never takes up its ID.
				geofenceIds.put(geofenceID, geofenceEntry);
			}
			catch (Exception ex) {
				// Invalid parameter
				sendCallback(geofenceID, lat, lon, "ERROR", "101", "Invalid Parameter "+ex.getMessage());
				continue;
			}

		}
		// The map is saved even when no entry was valid; registration with the service happens
		// afterwards.
		geofenceStorage.save("geoFenceRequestIds", geofenceIds);
		if (fenceList.size() > 0) {
			addGeofences(fenceList);
		}
	}


	public static Geofence buildGeofence(String requestId, Double lat, Double lon, Float radius) {
		// never expires; enter and exit conversions
		return new Geofence.Builder()
				.setUniqueId(requestId)
				.setRoundArea(lat, lon, radius)
				.setValidContinueTime(-1L)
				.setConversions(3)
				.build();
	}


	public final void addGeofences(ArrayList<Geofence> geofencesList) {

		try {
			// The result arrives later through GeofenceCreateListener. Exceptions thrown here are
			// logged and reach the callback as GeofenceCreateListener's errors do.
			Task<Void> task = geofenceService.createGeofenceList(buildRequest(geofencesList), pendingIntent());
			task.addOnCompleteListener(new GeofenceCreateListener(this));
		} catch (SecurityException se) {
			KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(se));
			sendCallback("", 0, 0, "ERROR", "102", "" + se.getMessage());
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
			sendCallback("", 0, 0, "ERROR", "102", "" + e.getMessage());
		}
	}

	private static GeofenceRequest buildRequest( ArrayList<Geofence> geofencesList) {
		GeofenceRequest.Builder builder = new GeofenceRequest.Builder();
		// initial conversion on enter
		builder.setInitConversions(1);
		builder.createGeofenceList(geofencesList);
		return builder.build();
	}


	@Override
	public final void clearAllGeofences(Object[] params) {
		KonyApplication.getLogger().log(0, TAG, "clearAllGeofences");
		Object geofenceRequstIdOject;
		Hashtable geofenceIds;
		final GeofenceStorage geofenceStorage = new GeofenceStorage(KonyApplication.getAppContext());
		geofenceRequstIdOject = geofenceStorage.load("geoFenceRequestIds");
		// With no stored map or an empty one, the method returns before deleting anything, so
		// params are not used to create fences and no callback is sent.
		if (!(geofenceRequstIdOject instanceof Hashtable))
			return;
		geofenceIds = (Hashtable) geofenceRequstIdOject;
		if (geofenceIds.size() <= 0) {
			return;
		}

		// deregister all the fences
		final ArrayList<String> fenceList = Collections.list(geofenceIds.keys());

		try {
			final Task<Void> task = geofenceService.deleteGeofenceList(fenceList);
			// Storage is cleared, and params are passed on, only in the listener after the service
			// reports success; an exception thrown here is only logged.
			task.addOnCompleteListener(new GeofenceRemoveListener(this, geofenceIds, geofenceStorage, params));
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public final void setGeoFenceCallbacks(Object[] params) {
		KonyApplication.getLogger().log(0, TAG, "setGeoFenceCallbacks");
		if (params != null && params.length > 0) {
			// A first argument that is not a Function leaves the previous callback in place, but
			// queued events are still drained.
			if (params[0] != null && params[0] instanceof Function) {
				luaCallback = (Function) params[0];
			}
			// Each converting geofence of each queued event gives one callback, so one event that
			// crosses two fences produces two calls, with the transition name in the status slot.
			if (hasPendingEvents) {
				synchronized (pendingEvents) {
					Iterator<GeofenceData> eventIterator = pendingEvents.iterator();
					while (eventIterator.hasNext()) {
						final GeofenceData nextEvent = eventIterator.next();

						Iterator<Geofence> gList = nextEvent.getConvertingGeofenceList().iterator();
						while (gList.hasNext()) {
							Geofence geofence = gList.next();
							sendCallback(geofence.getUniqueId(), 
									nextEvent.getConvertingLocation().getLatitude(), 
									nextEvent.getConvertingLocation().getLongitude(), 
									conversionName(nextEvent.getConversion()), 
									null, 
									null);
						}
					}
					pendingEvents.clear();
					hasPendingEvents = false;
				} 
			}

		}	
	}



	@Override
	public final void onHandleWork(Intent intent) {
		GeofenceData event = GeofenceData.getDataFromIntent(intent);
		// Failed events are logged and dropped, neither delivered nor queued.
		if (event.isFailure()) {
			Log.e(TAG, "geofencingEvent_Error");
			return;
		}
		// deliver directly when a callback is set, otherwise keep the event for later
		if (currentController().luaCallback != null) {			
			Iterator<Geofence> gList = event.getConvertingGeofenceList().iterator();
			while (gList.hasNext()) {
				Geofence geofence = gList.next();
				currentController().sendCallback(geofence.getUniqueId(), 
						event.getConvertingLocation().getLatitude(), 
						event.getConvertingLocation().getLongitude(), 
						conversionName(event.getConversion()), 
						null, 
						null);
			}
		} else if (KonyMain.appState != 1) {

			// Events are queued only when appState is not 1. With no callback and appState 1, the
			// event is dropped.
			// Locked because setGeoFenceCallbacks may drain the same list on another thread; the
			// flag is set with the event, so a drain in between cannot reset it after the add.
			synchronized (getInstance().pendingEvents) {
				getInstance().pendingEvents.add(event);
				currentController().hasPendingEvents = true;
			}
		}
	}

	/**
	 * @return Conversion type name
	 */
	private static String conversionName(int conversion){
		// Only 1 and 2 have names; any other conversion value yields null.
		switch(conversion){
		case 1:
			return "ENTER";
		case 2:
			return "EXIT";
		}
		return null;
	}

}
