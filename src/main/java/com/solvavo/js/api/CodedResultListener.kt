/*
 * Turns an activity result into a code for the callback target. RESULT_OK delivers 2111 and
 * RESULT_CANCELED delivers 2112; any other result code delivers nothing.
 */
package com.solvavo.js.api

import android.app.Activity
import android.content.Intent
import com.solvavo.android.KonyMain
import com.solvavo.ffi.ActivityResultListener

internal class CodedResultListener(private val callbackTarget: Any?) : ActivityResultListener {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Registers null for this request code before handling the result.
        if (KonyMain.getActivityContext() != null) KonyMain.getActivityContext().registerActivityResultListener(requestCode, null)
        when (resultCode) {
            Activity.RESULT_OK -> ActivityResultDispatcher.deliverResult(callbackTarget, 2111)
            Activity.RESULT_CANCELED -> ActivityResultDispatcher.deliverResult(callbackTarget, 2112)
        }
    }

}
