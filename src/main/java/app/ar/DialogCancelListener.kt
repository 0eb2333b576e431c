/*
 * On cancel, reports the request code with statusCode 2002 to the host's resultCallback, then
 * registers null for that request code to drop its result listener. No resultCode is sent.
 */
package app.ar

import android.content.DialogInterface
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.vm.LuaTable

/**
 * Reports status code 2002 and unregisters the result listener when user cancels dialog
 */
class DialogCancelListener internal constructor(private val host: GooglePlayServicesManager, private val requestCode: Int) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        LuaTable().apply {
            map.put("requestCode", requestCode)
            map.put("statusCode", 2002)
            CommonUtil.executeCallback(this, host.resultCallback)
        }
        KonyMain.getActivityContext().registerActivityResultListener(requestCode, null)
    }
}
