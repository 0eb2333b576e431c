/*
 * Same flow as the 2001 listener, but the status code is 2006. It reports the request and result
 * codes to the host's resultCallback, then unregisters by registering null for that request code.
 */
package app.ar

import android.content.Intent
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.ActivityResultListener
import com.solvavo.vm.LuaTable

/**
 * Reports status code 2006 and unregisters itself
 */
internal class CodedResultListener2006(private val host: GooglePlayServicesManager) : ActivityResultListener {
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        LuaTable().apply {
            map.put("requestCode", requestCode)
            map.put("statusCode", 2006)
            map.put("resultCode", resultCode)
            CommonUtil.executeCallback(this, host.resultCallback)
        }
        KonyMain.getActivityContext().registerActivityResultListener(requestCode, null)
    }
}
