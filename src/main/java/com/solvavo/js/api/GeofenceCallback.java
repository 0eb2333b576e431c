/*
 * Defers geofence setup until location permission, always asked for with background access, is
 * settled. On a grant it posts work to a handler that reads saved request ids from the preference
 * store and either clears the existing geofences or creates new ones from the script's arguments.
 * On a denial it throws for a missing background permission, or sends an ERROR geofence event for
 * any other code.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.location.GeofenceBase;
import com.solvavo.api.location.LocationManagerBase;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

import runtime.PreferenceStore;

final class GeofenceCallback implements LocationLib.PermissionCallback {

    private LocationLib library;
    private Object[] args;

    GeofenceCallback(LocationLib library, Object[] args) {
        this.library = library;
        this.args = args;
    }
    private static void clearAndCreateGeofences(final Object[] args) {
        GeofenceBase geofenceManager = GeofenceBase.getInstance();
        KonyApplication.getLogger().log(0, GeofenceBase.TAG,"clearAndCreateGeofences");
        // Nothing happens unless the first argument is a table.
        if (args != null && args.length > 0 && (args[0] instanceof LuaTable)) {
            Hashtable requestIds = null;
            PreferenceStore preferenceStore = new PreferenceStore(KonyApplication.getAppContext());
            Object savedObject = preferenceStore.getValue("geoFenceRequestIds");
            if (savedObject instanceof Hashtable) {
                requestIds = (Hashtable) savedObject;
            }
            // When saved ids exist the arguments go to clearGeofences rather than createGeofences,
            // so one call here does only one of the two.
            if (requestIds != null && requestIds.size() > 0) {
                geofenceManager.clearGeofences(args);
            } else {
                geofenceManager.createGeofences(args);
            }
        }
    }

    @Override
    public void onGranted() {
        KonyMain.getHandler().post(() -> clearAndCreateGeofences(args));
    }

    @Override
    public void onDenied(int errorCode, String errorMessage) {
        if (errorCode == LocationManagerBase.BACKGROUND_PERMISSION_ERROR) {
            throw new LuaError(LocationManagerBase.BACKGROUND_PERMISSION_ERROR, "PermissionError", "GeoLocation : Permission Denied : Missing android.permission.ACCESS_BACKGROUND_LOCATION permission in AndroidManifest.xml");
        } else {
            // Other denials become an ERROR event with zero coordinates and the numeric error code
            // sent as text.
            GeofenceBase.getInstance().sendGeofenceEvent(null, 0.0D, 0.0D, "ERROR", "" + errorCode, "GeoLocation : Permission Denied for " + errorMessage);
        }
    }
}
