/*
 * Handles a failed makeGooglePlayServicesAvailable task by sending the manager's stored
 * resultCallback a table with statusCode 2005 and the exception message.
 */
package app.ar

import com.google.android.gms.tasks.OnFailureListener
import com.solvavo.android.KonyApplication
import com.solvavo.api.util.CommonUtil
import com.solvavo.vm.LuaTable

internal class FailureListener internal constructor(private val helper: GooglePlayServicesManager): OnFailureListener {

    override fun onFailure(e: Exception) {
            val result = LuaTable()
            result.map.put("statusCode", 2005)
            // The message can be null, in which case the script sees no text.
            result.map.put("statusMessage", e.message)
            CommonUtil.executeCallback(result, helper.resultCallback)
            KonyApplication.getLogger().log(0, "KonyGPlayServiceManager", "kony.gms.makeGooglePlayServicesAvailable api call failure")
    }

}
