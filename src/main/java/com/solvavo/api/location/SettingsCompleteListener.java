package com.solvavo.api.location;

import android.content.IntentSender;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.ActivityResultListener;

/**
 * Handles the outcome of checkSettings. Check-only sessions get a settings callback; location
 * sessions start their timeout or fail.
 */
final class SettingsCompleteListener implements OnCompleteListener<LocationSettingsResponse> {
    
  final GooglePlayLocationManager.LocationSession session;

  // Gets the outcome of the settings request and decides what further action
         // to take based on the result.
  SettingsCompleteListener(GooglePlayLocationManager.LocationSession session) {
     this.session = session;
  }

    @Override
    public final void onComplete(Task<LocationSettingsResponse> task) {
		try {
            // Throws ApiException when the settings are not satisfied, which moves control to the
            // status switch below.
            task.getResult(ApiException.class);
            KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "Status code :0");
            
            if (!session.checkSettingsOnly) {
                // The timeout counts from here, not from register.
                session.startTimer();
            } else {
            	GooglePlayLocationManager.invokeSettingsSuccessCallback(session.successCallback);
            }
        } catch (ApiException exception) {
        	  KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "Status code :" + exception.getStatusCode());
            switch (exception.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    // Location settings are not satisfied. But could be fixed by showing the
                    // user a dialog.
                  if (!session.requestModifySettings) {
                    if (session.checkSettingsOnly) {
                        // 1111 means the settings need changing but the caller did not allow a
                        // prompt.
                        GooglePlayLocationManager.invokeSettingsErrorCallback(session.errorCallback, 1111);
                    } else {
                    	session.notifyError();
                    }
                    return;
                  }
                    try {
						            // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        ResolvableApiException resolvableException = (ResolvableApiException) exception;                        
                        // Register activity result listener for a 
                        // unique code when a consuming app also can have createIntent code requirement
                        ActivityResultListener callback = new SettingsResultListener(this);                        
                        // Each pending dialog gets its own request code, 5111 plus the count of
                        // pending ones. The first gets 5112, and a second one opened before the
                        // first closes gets 5113. The listener is registered before the dialog
                        // opens, so the result can reach it.
                        int uniqueCode = 0;                        
                        synchronized (GooglePlayLocationManager.class) {                            
                            GooglePlayLocationManager.resolutionCounter += 1;
                            uniqueCode = 5111 + GooglePlayLocationManager.resolutionCounter;
                        }
                        KonyMain.getActivityContext().registerActivityResultListener(uniqueCode, callback);                        
                        resolvableException.startResolutionForResult(KonyMain.getActivityContext(), uniqueCode);
                    } catch (IntentSender.SendIntentException ie) {
                    	  KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "Error in creating settings dialog");
                        session.notifyError();
                        return;
                    }
                    break;
                default:
                    int status;
                    if (exception.getStatusCode() == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) {
                        // 1112 means the settings cannot be changed from here. Any other status
                        // code is passed through unchanged.
                        status = 1112;
                    } else {
                        status = exception.getStatusCode();
                        KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "Usually exception should not come here. This is an exceptional case with status code is " + status);
                    }
                    // Location settings are not satisfied. However, we have no way to fix
                    // the settings, so we won't show the dialog.
                    if (session.checkSettingsOnly) {
                        GooglePlayLocationManager.invokeSettingsErrorCallback(session.errorCallback, status);
                    } else {
                    	session.notifyError();
                    }
                    return;
            }
        }
    }
}
