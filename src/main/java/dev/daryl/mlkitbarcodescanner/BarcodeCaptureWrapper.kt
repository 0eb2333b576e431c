/*
 * Starts the scanner's MainActivity for a result, using request code 9001.
 */
package dev.daryl.mlkitbarcodescanner

import android.app.Activity
import android.content.Context
import android.content.Intent

class BarcodeCaptureWrapper {

    companion object {
        private const val RC_BARCODE_CAPTURE = 9001
    }

    fun startBarcodeActivity(KonyMainContext: Context){
        val intent = Intent(KonyMainContext, MainActivity::class.java)
        // The cast throws ClassCastException if the context is not an Activity.
        val activity = KonyMainContext as Activity
        activity.startActivityForResult(intent, RC_BARCODE_CAPTURE)
    }
}
