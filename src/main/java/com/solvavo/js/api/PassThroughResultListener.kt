/*
 * Registers null for its request code, then hands the callback target to ActivityResultDispatcher
 * with no code, whatever the result code or data.
 */
package com.solvavo.js.api

import android.content.Intent
import com.solvavo.android.KonyMain
import com.solvavo.ffi.ActivityResultListener

internal class PassThroughResultListener(private val callbackTarget: Any?) : ActivityResultListener {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (KonyMain.getActivityContext() != null) KonyMain.getActivityContext().registerActivityResultListener(requestCode, null)
        ActivityResultDispatcher.deliverResult(callbackTarget)
    }

}
