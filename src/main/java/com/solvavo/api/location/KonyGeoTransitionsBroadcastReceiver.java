/*
 * Checks each broadcast for GeofenceBase's transition action and passes matching intents unchanged
 * to the job service's enqueue method; any other action is ignored.
 */
package com.solvavo.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the geofence transitions (also while the app is in the background) and hands them to
 * KonyGeoTransitionsJobIntentService.
 */
public class KonyGeoTransitionsBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (GeofenceBase.ACTION_GEOFENCE_TRANSITION.equals(intent.getAction())) {
			KonyGeoTransitionsJobIntentService.enqueueGeoTransitions(context, intent);
		}
	}
}
