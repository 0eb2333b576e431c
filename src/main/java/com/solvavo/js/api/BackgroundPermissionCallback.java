/*
 * Turns the answer to the separate background-location request made by PermissionResultHandler
 * into a call on the request's PermissionCallback: a grant code forwards onGranted, and any other
 * code forwards onDenied with an error chosen by that code.
 */
package com.solvavo.js.api;

import com.solvavo.api.location.LocationManagerBase;

import runtime.PermissionRequester;

final class BackgroundPermissionCallback extends PermissionRequester.SimpleResultCallback {

    private LocationLib library;
    private LocationLib.PermissionCallback callback;

    BackgroundPermissionCallback(LocationLib library, LocationLib.PermissionCallback callback) {
        this.library = library;
        this.callback = callback;
    }

    @Override
    public void onSingleResult(int resultCode) {
        // 50002 is the only code forwarded as a grant; 50004 picks the don't-ask-again error, and
        // every other code falls through to the generic denial.
        if (resultCode == 50002) {
            callback.onGranted();
        } else {
            if (resultCode == 50004) {
                callback.onDenied(LocationManagerBase.PERMISSION_DENIED_DONT_ASK_ERROR, "Permission Denied for ACCESS_BACKGROUND_LOCATION with Don't Ask Again");
            } else
                callback.onDenied(LocationManagerBase.PERMISSION_DENIED_ERROR, LocationManagerBase.PERMISSION_DENIED_MESSAGE);
        }
    }

    @Override
    public void onResult(String[] permissions, int[] grantResults) {
        super.onResult(permissions, grantResults);
    }
}
