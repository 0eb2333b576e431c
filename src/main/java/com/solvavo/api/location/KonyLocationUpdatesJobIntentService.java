/*
 * Queues location update intents as background work; when the service runs each non-null one, the
 * LocationManagerBase singleton processes it, tagged with the broadcast receiver's process-updates
 * action.
 */
package com.solvavo.api.location;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

public class KonyLocationUpdatesJobIntentService extends JobIntentService {

    private static int jobId = -1;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueLocationUpdates(Context context, Intent intent) {
        // The suffix differs from the one the geofence service appends, so the two services hash
        // different strings for their job ids.
        if(jobId == -1){
            jobId = (context.getApplicationContext().getPackageName() + "KonyLocationUpdatesIntentService").hashCode();
        }

        enqueueWork(context, KonyLocationUpdatesJobIntentService.class, jobId, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        if (intent != null) {
            LocationManagerBase.getInstance().processLocationUpdates(intent, KonyLocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES);
        }
    }
}
