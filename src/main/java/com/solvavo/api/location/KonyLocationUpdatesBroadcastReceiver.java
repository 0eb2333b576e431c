/*
 * Passes location-update broadcasts on to the job service for processing and ignores intents with
 * any other action.
 */
package com.solvavo.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the location updates that a watch asked for with a PendingIntent (also while the app is
 * in the background) and hands them to KonyLocationUpdatesJobIntentService.
 */
public class KonyLocationUpdatesBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Must equal the action LocationService sets when it builds its updates PendingIntent;
	 * otherwise updates are dropped here.
	 */
	static final String ACTION_PROCESS_UPDATES = "com.solvavo.api.location.konylocationupdatespendingintent.action.PROCESS_UPDATES";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_PROCESS_UPDATES.equals(intent.getAction())) {
			KonyLocationUpdatesJobIntentService.enqueueLocationUpdates(context, intent);
		}
	}
}
