/*
 * Handles a failed task by writing one level-0 entry to the application logger under
 * LocationService.TAG, with the exception message appended to a fixed text.
 */
package com.solvavo.api.location;

import com.huawei.hmf.tasks.OnFailureListener;
import com.solvavo.android.KonyApplication;

final class FirstUpdateFailureListener implements OnFailureListener {
		
	private LocationService.LocationRequestState state;
	
	 FirstUpdateFailureListener(LocationService.LocationRequestState state) {
		 this.state = state;
	 }

	 public final void onFailure(Exception e) {
		 KonyApplication.getLogger().log(0, LocationService.TAG, "requestLocationUpdates ->  onFailure" + e.getMessage());
	 }

}
