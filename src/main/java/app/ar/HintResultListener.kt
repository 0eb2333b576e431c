/*
 * Handles the picker's activity result for one request. It clears its own registration, lowers
 * HintManager.pendingCount, and calls the HintManager's current callback with a table holding
 * statusCode and selectedHint.
 */
package app.ar

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.credentials.Credential
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.ActivityResultListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaTable

internal class HintResultListener(private val hintManager: HintManager) : ActivityResultListener {


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var selectedHint: Any? = null
        if (KonyMain.getActivityContext() != null) {
            // Registering null under this request code removes the listener, so the code can be
            // reused by a later request.
            KonyMain.getActivityContext().registerActivityResultListener(requestCode, null)
        }

        synchronized(HintManager::class.java) { HintManager.pendingCount = HintManager.pendingCount - 1 }
        // selectedHint stays null unless the result is RESULT_OK with data. Each credential field
        // is null if the Credential extra is absent.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val credential = data.getParcelableExtra<Credential>("com.google.android.gms.credentials.Credential")
            val hint = LuaTable()
            hint.setTable("id", credential?.getId())
            hint.setTable("userFullName", credential?.getName())
            hint.setTable("userFirstName", credential?.getGivenName())
            hint.setTable("userLastName", credential?.getFamilyName())
            hint.setTable("profilePictureURI", credential?.getProfilePictureUri())
            selectedHint = hint
        }

        val result = LuaTable()
        // resultCode is mapped through statusCodes. For example, -1 gives 7011 and 0 gives 7012; a
        // code missing there is passed on as it is.
        result.setTable("statusCode", HintManager.statusCodes[resultCode] ?: resultCode)
        result.setTable("selectedHint", selectedHint)
        // The log shows the mapped code only, so an unmapped resultCode logs null while the
        // callback still gets the raw value.
        KonyApplication.getLogger().log(1, "HintManager", "Hint retrieval resultCode : " + HintManager.statusCodes[resultCode])
        CommonUtil.executeCallback(result, hintManager.callback as Function)
    }

}
