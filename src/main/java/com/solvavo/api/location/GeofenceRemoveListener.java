/*
 * Finishes a clear-all request from GeofenceController once the service reports on deleting the
 * stored IDs. It holds the same Hashtable and storage that clearAllGeofences loaded, and only on
 * success does it empty that map and save it. On failure storage is left as it was, and the
 * callback gets ERROR 102 with the decoded ApiException text or a fixed fallback.
 */
package com.solvavo.api.location;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.location.GeofenceErrorCodes;
import com.solvavo.android.KonyApplication;

import java.util.Hashtable;

import storage.GeofenceStorage;

final class GeofenceRemoveListener implements OnCompleteListener {
	
	private GeofenceController owner;
	private Hashtable geofenceIds;
	private GeofenceStorage geofenceStorage;
	private Object[] callbackArgs;
	
	GeofenceRemoveListener(GeofenceController controller, Hashtable geofenceRequstIds, GeofenceStorage storage, Object[] params) {
		this.owner = controller;
		this.geofenceIds = geofenceRequstIds;
		this.geofenceStorage = storage;
		this.callbackArgs = params;
	}

	@Override
	public final void onComplete(Task task) {
        if (task.isSuccessful()) {
            geofenceIds.clear();
            geofenceStorage.save("geoFenceRequestIds", geofenceIds);

            // Arguments from clearAllGeofences that are not null go to createGeofences, which now
            // finds storage empty, so the new list replaces the old fences without duplicate
            // errors.
            if (callbackArgs != null) {
            	owner.createGeofences(callbackArgs);
            }
        } else {
            KonyApplication.getLogger().log(0, GeofenceBase.TAG, "Error while removing geofence");
            String errMsg = "unknown_geofence_error";
            if (task.getException() instanceof ApiException) {
            	ApiException apiException = ((ApiException) task.getException());
                errMsg = GeofenceErrorCodes.getErrorMessage(apiException.getStatusCode());
            }
            owner.sendCallback("", 0, 0, "ERROR", "102", "Error while removing geofence "+errMsg);
        }
    }

}
