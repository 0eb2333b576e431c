/*
 * Holds one getCurrentPosition request's script callbacks and options until the permission outcome
 * arrives, then asks LocationManagerBase for a single position with them or reports the denial to
 * the failure callback.
 */
package com.solvavo.js.api;

import com.solvavo.api.location.LocationManagerBase;
import com.solvavo.vm.LuaTable;

final class CurrentPositionCallback implements LocationLib.PermissionCallback {

    private LocationLib library;
    private Object successCallback;
    private Object failureCallback;
    private LuaTable options;

    CurrentPositionCallback(LocationLib library, Object successCallback, Object failureCallback, LuaTable options) {
        this.library = library;
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        this.options = options;
    }

    @Override
    public void onGranted() {
        LocationManagerBase.getInstance().getCurrentPosition(successCallback, failureCallback, options);
    }

    @Override
    public void onDenied(int errorCode, String errorMessage) {
        LocationManagerBase.getInstance();
        // failureCallback is null when the script passed none; the error code and message come
        // unchanged from the permission step.
        LocationManagerBase.reportError(failureCallback, errorCode, errorMessage);
    }
}
