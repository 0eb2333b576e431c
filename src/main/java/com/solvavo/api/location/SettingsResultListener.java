/*
 * Receives the result of the location settings dialog that SettingsCompleteListener starts under
 * request code 5111 plus the outstanding-dialog count. It first removes its own registration and
 * decrements that count, then acts on the user's choice: OK continues as if the settings had been
 * satisfied, cancel reports an error, and any other result code does nothing.
 */
package com.solvavo.api.location;

import android.app.Activity;
import android.content.Intent;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.ActivityResultListener;

/* Handles the button the user pressed on the location settings dialog
   shown through the startResolutionForResult() invocation.
        */
final class SettingsResultListener implements ActivityResultListener {
    
  private SettingsCompleteListener settingsListener;

          SettingsResultListener(SettingsCompleteListener settingsListener) {
              this.settingsListener = settingsListener;
          }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

             // Unregister self
             if (KonyMain.getActivityContext() != null) {
            // Registers null under the same request code, replacing this listener.
            KonyMain.getActivityContext().registerActivityResultListener(requestCode, null);
          }
        
            synchronized (GooglePlayLocationManager.class) {
              // Lets the code be reused: a lone dialog used 5112, and after this the next dialog
              // gets 5112 again.
              GooglePlayLocationManager.resolutionCounter -= 1;
            }

          if (resultCode == Activity.RESULT_OK) {
            
            KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "OK is selected by the user");
            
            // For a location session, the timeout starts now, as when the settings were satisfied.
            if (settingsListener.session.checkSettingsOnly) {
              // The settings are now satisfied; report success for a settings-only check.
            		GooglePlayLocationManager.invokeSettingsSuccessCallback(settingsListener.session.successCallback);
            } else {
              settingsListener.session.startTimer();
            }
          } else if (resultCode == Activity.RESULT_CANCELED) {
                      // A cancel is acted on only when an error callback exists; a settings-only
                      // check then receives code 1113, and a location session ends through
                      // notifyError.
                      if (settingsListener.session.errorCallback != null) {
                        
                        KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "NO THANKS is selected by the user");
                        
                        if (settingsListener.session.checkSettingsOnly) {
                          GooglePlayLocationManager.invokeSettingsErrorCallback(settingsListener.session.errorCallback, 1113);
                      } else {
                        settingsListener.session.notifyError();
                      }
            }
          }
      }
       
}
