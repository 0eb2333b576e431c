/*
 * Uses a last known location only when it is recent enough, passing it through
 * LocationService.deliverLocation to the state's success callback; a null or older location is
 * ignored here.
 */
package com.solvavo.api.location;

import android.location.Location;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.solvavo.android.KonyApplication;

final class LastLocationSuccessListener implements OnSuccessListener<Location> {
	
	private LocationService.LocationRequestState state;

	LastLocationSuccessListener(LocationService.LocationRequestState state) {
		this.state = state;
	}

	public final void onSuccess(Location location) {
		KonyApplication.getLogger().log(0, LocationService.TAG, "onConnected(): last known location = " + location);
		// maximumAge is compared in milliseconds with the fix time: with 5000, a fix taken 3000 ms
		// ago is delivered and one taken 8000 ms ago is not.
		if ((location != null) && (location.getTime() >= System.currentTimeMillis() - this.state.maximumAge)) {
			KonyApplication.getLogger().log(0, LocationService.TAG, 
					"onConnected(): last known location found within maximumAge limit. Executing success callback with location=" + location);
			LocationService.deliverLocation(this.state.successCallback, location);
			// When updates are kept up, the state is marked as updating, given a 60000 timeout and
			// asked for further updates.
			if (this.state.keepUpdating) {
				this.state.updating = true;
				this.state.timeout = 60000L;
				this.state.requestUpdates();
			}
		}
	}
}
