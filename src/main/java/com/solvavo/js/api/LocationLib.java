/*
 * Exposes location and geofence commands to scripts. Position requests read an optional
 * requireBackgroundAccess flag from the options table, then pass a callback object to
 * requestLocationPermission. That method either calls the callback at once or hands it to
 * PermissionResultHandler to run when the user answers, and the callback then starts the request
 * or reports the denial. clearWatch, clearAllGeofences, setGeofencesCallback and
 * checkLocationSettings go straight to LocationManagerBase or GeofenceBase without a permission
 * step.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.location.GeofenceBase;
import com.solvavo.api.location.LocationManagerBase;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import runtime.PermissionManager;

public final class LocationLib extends JSLibrary {

    /**
     * Implemented by the three per-request callback classes; the permission flow calls at most one
     * of these two methods for each request.
     */
    interface PermissionCallback {
        void onGranted();

        void onDenied(int errorCode, String errorMessage);
    }

    @Override
    public Object[] execute(String methodname, Object[] params){

        methodname = methodname.intern();
        KonyApplication.getLogger().log(1, "JSGeoLocationLib", " ENTRY kony.location." + methodname);
        Object[] retvals = null;
        if (methodname == "getCurrentPosition") {

            // A missing or nil success callback makes the call do nothing and return null.
            if (params != null && params.length > 0 && params[0] != null && params[0] != LuaNil.nil) {

                Object successCallback = params[0];
                Object failureCallback = null;
                LuaTable options = null;

                if (params.length > 1 && params[1] != null && params[1] != LuaNil.nil) {
                    failureCallback = params[1];
                }

                if (params.length > 2 && params[2] != null && params[2] != LuaNil.nil) {
                    // The third argument must be a table; any other non-nil value fails this cast.
                    options = (LuaTable) params[2];
                }

                boolean requireBackgroundAccess = false;
                // Without an options table, background access is never requested.
                if (options != null) {
                    requireBackgroundAccess = ((Boolean) CommonUtil.convert(options.getTable("requireBackgroundAccess"), 0, false)).booleanValue();
                }

                requestLocationPermission(requireBackgroundAccess, new CurrentPositionCallback(this, successCallback, failureCallback, options));
            }
        } else if (methodname == "watchPosition") {
            if (params != null && params.length > 0 && params[0] != null && params[0] != LuaNil.nil) {

                Object successCallback = params[0];
                Object failureCallback = null;
                LuaTable options = null;

                if (params.length > 1 && params[1] != null && params[1] != LuaNil.nil) {
                    failureCallback = params[1];
                }

                if (params.length > 2 && params[2] != null && params[2] != LuaNil.nil) {
                    options = (LuaTable) params[2];
                }

                boolean requireBackgroundAccess = false;
                if (options != null) {
                    requireBackgroundAccess = ((Boolean) CommonUtil.convert(options.getTable("requireBackgroundAccess"), 0, false)).booleanValue();
                }

                // The id is taken before permission is known, so the script gets an id even when
                // permission is later denied.
                long watchID = LocationManagerBase.nextWatchId();

                requestLocationPermission(requireBackgroundAccess, new WatchPositionCallback(this, successCallback, failureCallback, options, watchID));

                // Ids of zero or less give no return value; otherwise the id is returned as a
                // Double, e.g. 3 becomes 3.0.
                retvals = watchID > 0 ? new Object[]{Double.valueOf(watchID)} : null;
            }
        } else if (methodname == "clearWatch") {
            if (params != null && params.length > 0 && params[0] != null && params[0] != LuaNil.nil) {

                // The id must arrive as a Double; isDenied decides whether the watch is only
                // removed with a logged error or cleared normally.
                long watchId = ((Double) params[0]).longValue();
                if (LocationManagerBase.getInstance().isDenied(watchId)) {
                    PermissionManager.logError(192, "Permission Denied for GeoLocation");
                    LocationManagerBase.getInstance().removeWatch(watchId);
                } else {
                    LocationManagerBase.getInstance().clearWatch(watchId);
                }
            }
        } else if (methodname == "createGeofences") {
            // Geofences always ask for background access.
            requestLocationPermission(true, new GeofenceCallback(this, params));
        } else if (methodname == "clearAllGeofences") {
            GeofenceBase.getInstance().clearGeofences(null);
        } else if (methodname == "setGeofencesCallback") {
            GeofenceBase.getInstance().setCallback(params);
        } else if (methodname == "checkLocationSettings") {
            if (params != null && params.length > 0 && params[0] != null && params[0] != LuaNil.nil) {

                LuaTable options = (LuaTable) params[0];
                Object successcb = options.getTable("onSuccess");
                Object failurecb = null;
                // Both callbacks must be functions; otherwise a LuaError with code 101 is thrown
                // before any settings check starts.
                if (successcb == null || successcb == LuaNil.nil || !(successcb instanceof Function)) {
                    throw new LuaError(101, "Error", "onSuccess callback is null or invalid callback object passed,Expected:Type Function");
                }
                failurecb = options.getTable("onFailure");
                if (failurecb == null || failurecb == LuaNil.nil || !(failurecb instanceof Function)) {
                    throw new LuaError(101, "Error", "onFailure callback is null or invalid callback object passed,Expected:Type Function");
                }
                LocationManagerBase.getInstance().checkLocationSettings(successcb, failurecb, options);
            }
        }
        KonyApplication.getLogger().log(1, "JSGeoLocationLib", " EXIT kony.location." + methodname);
        return retvals;
    }

    /**
     * Without background access, or below SDK 29, both the check and the request use 64. On SDK 29
     * or later with background access, the check uses 4160, which is 64 plus the 4096 flag that
     * PermissionResultHandler requests on its own. The request uses 4160 only when the device or
     * target SDK is exactly 29. For example, device 30 with target 30 checks 4160, requests 64 and
     * asks for 4096 afterwards. A target of 29 or more without the background permission among the
     * granted ones is denied at once.
     */
    private void requestLocationPermission(boolean requireBackgroundAccess, PermissionCallback permissionCallback) {
        // the permission flags that are checked may differ from the ones that are requested
        int checkCode = 4160;
        int requestCode = 64;
        if (KonyMain.mSDKVersion >= 29 && requireBackgroundAccess) {
            if (KonyMain.targetSdkVersion >= 29 && !PermissionManager.getGrantedPermissions().contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                permissionCallback.onDenied(LocationManagerBase.BACKGROUND_PERMISSION_ERROR, LocationManagerBase.BACKGROUND_PERMISSION_MESSAGE);
                return;
            }
            if (KonyMain.targetSdkVersion == 29 || KonyMain.mSDKVersion == 29) {
                requestCode = 4160;
            }
        } else {
            checkCode = 64;
        }
            // Already holding the checked flags skips the prompt and grants straight away.
            if (PermissionManager.checkPermission(checkCode) == 50002) {
                permissionCallback.onGranted();
            } else {
                requestPermissionWithCode(requireBackgroundAccess, permissionCallback, requestCode);
            }

    }

    private void requestPermissionWithCode(final Boolean requireBackgroundAccess, final PermissionCallback permissionCallback, final int permissionCode) {
        PermissionManager.requestPermission(permissionCode, new PermissionResultHandler(
                this, requireBackgroundAccess, permissionCallback));
    }

    @Override
    public String getNameSpace() {
        return "kony.location";
    }

}
