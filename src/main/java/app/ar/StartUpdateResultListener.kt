/*
 * Reports the update flow's result to the starting listener's callback as a mapped statusCode:
 * RESULT_OK gives 5021, RESULT_CANCELED 5020, RESULT_IN_APP_UPDATE_FAILED 5022, and any other or
 * null code gives null.
 */
package app.ar

import com.google.android.gms.tasks.OnSuccessListener
import com.solvavo.android.KonyApplication
import com.solvavo.api.util.CommonUtil
import com.solvavo.vm.Function
import com.solvavo.vm.LuaTable

internal class StartUpdateResultListener(private val parent: RequestUpdateSuccessListener) : OnSuccessListener<Int> {
    override fun onSuccess(resultCode: Int?) {
        KonyApplication.getLogger().log(1, "KonyAppUpdateManager", "startUpdateFlow resultCode : ${AppUpdateManagerModule.getResultCodeMap()[resultCode]}")
        LuaTable().apply {
            setTable("statusCode", AppUpdateManagerModule.getResultCodeMap()[resultCode])
            CommonUtil.executeCallback(this, parent.callback as Function?)
        }
    }
}
