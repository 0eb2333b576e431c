/*
 * Queues geofence transition intents as background work and passes each non-null one to the
 * GeofenceBase singleton when the service runs it.
 */
package com.solvavo.api.location;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

public class KonyGeoTransitionsJobIntentService extends JobIntentService {

    private static int jobId = -1;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueGeoTransitions(Context context, Intent intent) {
        // The job id is computed once from the package name and cached, so every later enqueue
        // reuses the same id.
        if (jobId == -1) {
            jobId = (context.getApplicationContext().getPackageName() + "KonyGeoTxIntentService").hashCode();
        }

        enqueueWork(context, KonyGeoTransitionsJobIntentService.class, jobId, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent != null) {
            GeofenceBase.getInstance().onHandleWork(intent);
        }
    }
}
