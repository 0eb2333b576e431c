/*
 * Keeps a watchPosition request's callbacks, options and pre-assigned watch id until permission is
 * settled, then starts the watch under that id or reports the denial to the failure callback.
 */
package com.solvavo.js.api;

import com.solvavo.api.location.LocationManagerBase;
import com.solvavo.vm.LuaTable;

final class WatchPositionCallback implements LocationLib.PermissionCallback {

    private LocationLib library;
    private Object successCallback;
    private Object failureCallback;
    private LuaTable options;
    private long watchId;

    WatchPositionCallback(LocationLib library, Object successCallback, Object failureCallback, LuaTable options, long watchId) {
        this.library = library;
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        this.options = options;
        this.watchId = watchId;
    }

    @Override
    public void onGranted() {
        // Reuses the id already returned to the script, so the id the script holds names this
        // watch.
        LocationManagerBase.getInstance().watchPosition(successCallback, failureCallback, options, watchId);
    }

    @Override
    public void onDenied(int errorCode, String errorMessage) {
        LocationManagerBase.getInstance();
        LocationManagerBase.reportError(failureCallback, errorCode, errorMessage);
    }
}
