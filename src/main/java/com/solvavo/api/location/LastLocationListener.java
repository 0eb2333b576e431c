/*
 * Handles the last known location fetched in register: a fix no older than maximumAge milliseconds
 * goes straight to the success callback. A single-fix session then counts as delivered, so its
 * next fix ends it without a second callback.
 */
package com.solvavo.api.location;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;
import com.solvavo.android.KonyApplication;

final class LastLocationListener implements OnSuccessListener {

   private GooglePlayLocationManager.LocationSession session;

  LastLocationListener(GooglePlayLocationManager.LocationSession session) {

   this.session = session;

  }

        @Override
        public final void onSuccess(Object result) {

            Location location = (Location) result;
             KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "onConnected(): last known location = " + location);

             // Example: with maximumAge 30000, a fix 10 seconds old is accepted and one 40 seconds
             // old is ignored.
             if (location != null && location.getTime() >= (System.currentTimeMillis() - session.maximumAge)) {
              
               KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "onConnected(): last known location found within maximumAge limit. " +
                "Executing success callback with location=" + location);                 
                              
                GooglePlayLocationManager.invokeSuccessCallback(session.successCallback, location);
                
                if (session.singleShot) {
                    
                session.callbackDelivered = true;  
                session.timeout = 1000*60; // After the last known location was delivered, allow up to 60 seconds for a fix.
                session.restartTimer();
                }
             }
           }
}
