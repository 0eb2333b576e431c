/*
 * Reports a successful makeGooglePlayServicesAvailable task by sending statusCode 2004 to the
 * manager's resultCallback. The task's result value is ignored, so TResult can be Void.
 */
package app.ar

import com.google.android.gms.tasks.OnSuccessListener
import com.solvavo.android.KonyApplication
import com.solvavo.api.util.CommonUtil
import com.solvavo.vm.LuaTable

internal class SuccessListener<TResult> internal constructor(private val helper: GooglePlayServicesManager): OnSuccessListener<TResult> {

    override fun onSuccess(t: TResult) {
            val result = LuaTable()
            result.map.put("statusCode", 2004)
            CommonUtil.executeCallback(result, helper.resultCallback)
            KonyApplication.getLogger().log(0, "KonyGPlayServiceManager", "kony.gms.makeGooglePlayServicesAvailable api call successful")
    }

}
