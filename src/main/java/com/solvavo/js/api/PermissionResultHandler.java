/*
 * Turns the user's answer to a location permission request into a call on the request's
 * PermissionCallback. Every result must be granted for a grant. When background access was asked
 * for on SDK and target 30 or later, a grant instead triggers a second request for flag 4096,
 * whose answer BackgroundPermissionCallback forwards. An empty result array calls neither method.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.location.LocationManagerBase;

import runtime.PermissionManager;
import runtime.PermissionRequester;

final class PermissionResultHandler extends PermissionRequester.ResultCallback {

    private LocationLib library;
    private Boolean requireBackgroundAccess;
    private LocationLib.PermissionCallback callback;

    PermissionResultHandler(LocationLib library, Boolean requireBackgroundAccess, LocationLib.PermissionCallback callback) {
        this.library = library;
        this.requireBackgroundAccess = requireBackgroundAccess;
        this.callback = callback;
    }

    @Override
    public void onResult(String[] permissions, int[] grantResults) {
        final int resultCount = grantResults.length;
        int statusCode = 50001;
        // Defaults used when a foreground permission is refused without don't-ask-again.
        String deniedMessage = LocationManagerBase.LOCATION_PERMISSION_MESSAGE;
        int deniedCode = LocationManagerBase.LOCATION_PERMISSION_ERROR;
        if (resultCount > 0) {
            // The loop stops at the first result that is not 50002, so only that permission shapes
            // the reported denial.
            for (int i = 0; i < resultCount; i++) {
                if (grantResults[i] == 50002) {
                    statusCode = 50002;
                } else {
                    statusCode = 50001;
                    String permissionName = permissions[i];

                    if (permissionName.equals("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                        deniedCode = LocationManagerBase.PERMISSION_DENIED_ERROR;
                    }
                    // Don't-ask-again overrides the background-specific code set just above; e.g.
                    // background location refused with 50004 reports
                    // PERMISSION_DENIED_DONT_ASK_ERROR.
                    if (grantResults[i] == 50004) {
                        deniedCode = LocationManagerBase.PERMISSION_DENIED_DONT_ASK_ERROR;
                        deniedMessage = "Permission Denied for " + permissionName + " with Don't Ask Again";
                    }
                    break;
                }
            }
            if (statusCode == 50002) {
                if (this.requireBackgroundAccess && KonyMain.mSDKVersion >= 30 && KonyMain.targetSdkVersion >= 30) {
                    // background location is requested separately after foreground access was granted
                    PermissionManager.requestPermission(4096, new BackgroundPermissionCallback(library, callback));
                    return;
                }
                callback.onGranted();
            } else {
                callback.onDenied(deniedCode, deniedMessage);
            }
        }
    }
}
