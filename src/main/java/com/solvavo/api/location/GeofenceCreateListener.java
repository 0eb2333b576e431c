/*
 * Reports the result of a geofence creation task to the controller's callback. Success gives
 * SUCCESS with code 103 and no ID. Failure gives ERROR 102 with an empty ID, and its message comes
 * from GeofenceErrorCodes when the exception is an ApiException, otherwise from a fixed fallback
 * text.
 */
package com.solvavo.api.location;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.location.GeofenceErrorCodes;

final class GeofenceCreateListener implements OnCompleteListener<Void> {
	
	private GeofenceController owner;
	
	GeofenceCreateListener(GeofenceController controller) {
		this.owner = controller;
	}
	@Override
	public final void onComplete(Task<Void> task) {
        if (!task.isSuccessful()) {
        	String errMsg = "unknown_geofence_error";
            if (task.getException() instanceof ApiException) {
            	ApiException apiException = ((ApiException) task.getException());
                errMsg = GeofenceErrorCodes.getErrorMessage(apiException.getStatusCode());
            }
            owner.sendCallback("", 0, 0, "ERROR", "102", errMsg);
            
        } else {
        	owner.sendCallback(null, 0, 0, "SUCCESS", "103", "createGeofences() is successful");
        }
    }

}
