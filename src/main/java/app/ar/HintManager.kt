/*
 * Asks the device for an email address or phone number hint on behalf of a Lua caller, and reports
 * every outcome to the caller's Function as a LuaTable with a statusCode. requestHint first
 * validates the arguments. It then checks that the hint classes are present and that Play services
 * is available, and only after that builds a HintRequest and launches the picker. Each launch
 * takes a request code from the shared pendingCount and registers a HintResultListener under that
 * code. The listener later lowers the count and reports through the callback field and
 * statusCodes.
 */
package app.ar

import android.app.Activity
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsApi
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable

class HintManager {

    /**
     * Set on every requestHint call, even one that then fails validation. HintResultListener reads
     * it when a result arrives, so a newer call on the same instance changes where an older
     * pending result is reported.
     */
    internal var callback: Any? = null

    companion object {
        // hint picker result code -> status code reported to the callback
        internal val statusCodes: Map<Int, Int> = mapOf(
                Activity.RESULT_CANCELED to 7012,
                Activity.RESULT_OK to 7011,
                CredentialsApi.ACTIVITY_RESULT_NO_HINTS_AVAILABLE to 7013)
        /**
         * Number of hint pickers awaiting a result. It is changed only under the lock on
         * HintManager::class.java, both here and in HintResultListener.
         */
        internal var pendingCount: Int = 0

        /**
         * Probes by reflection on every access. A false result makes requestHint report status
         * 7010 without touching Play services.
         */
        private val isHintLibraryPresent: Boolean
            get() {
                try {
                    Class.forName("com.google.android.gms.auth.api.credentials.HintRequest")
                    return true
                } catch (e: ClassNotFoundException) {
                    KonyApplication.getLogger().log(0, "HintManager", "play-services-auth library is missing")
                    return false
                }

            }

        /**
         * Returns the Play services availability code. Missing classes leave 1007, and any other
         * exception gives -1. For example, -1 is neither 1007 nor SUCCESS, so requestHint reports
         * statusCode 1008 with GMSErrorCode -1.
         */
        private val checkPlayServices: Int
            get() {
                var status = 1007
                try {
                    val apiAvailability = GoogleApiAvailability.getInstance()
                    status = apiAvailability.isGooglePlayServicesAvailable(KonyApplication.getAppContext())
                } catch (ex: NoClassDefFoundError) {
                    // play services classes are missing: keep status 1007
                } catch (ex: Exception) {
                    KonyApplication.getLogger().log(0, "HintManager", ex.message)
                    status = -1
                }

                return status
            }

    }

    fun requestHint(params: Array<Any?>) {
        val hintTypes = (params[0] as LuaTable).getTable("hintTypes")
        callback = (params[0] as LuaTable).getTable("callback")
        // hintTypes must be a non-empty LuaTable and callback a Function. Otherwise the LuaError
        // 101 at the end is thrown before any check or callback.
        if (hintTypes is LuaTable && hintTypes.size() != 0 && callback is Function) {
            if (!isHintLibraryPresent) {
                val missingLibraryResult = LuaTable()
                missingLibraryResult.setTable("statusCode", Integer.valueOf(7010))
                CommonUtil.executeCallback(missingLibraryResult, callback as Function)
            } else {
                val gmsStatusCode = checkPlayServices
                if (gmsStatusCode == 1007) {
                    val unavailableResult = LuaTable()
                    unavailableResult.setTable("statusCode", Integer.valueOf(gmsStatusCode))
                    CommonUtil.executeCallback(unavailableResult, callback as Function)
                } else if (gmsStatusCode != ConnectionResult.SUCCESS) {
                    val gmsErrorResult = LuaTable()
                    gmsErrorResult.setTable("statusCode", Integer.valueOf(1008))
                    gmsErrorResult.setTable("GMSErrorCode", Integer.valueOf(gmsStatusCode))
                    CommonUtil.executeCallback(gmsErrorResult, callback as Function)
                } else {
                    val hintBuilder = HintRequest.Builder()
                    // Each entry is converted to a number and truncated to Int, so 7014.9 acts as
                    // 7014. A repeated entry just sets the same flag again.
                    for (itemObj in hintTypes.list) {
                        val item = CommonUtil.convertToType(itemObj, 1) ?: throw LuaError(102, "Error", "Invalid value : " + itemObj + "  passed in mandatory field : hintTypes for kony.gms.requestHint()")

                        // 7014 enables email hints and 7015 phone hints. Any other value, or an
                        // entry that fails conversion, throws LuaError 102 before any request code
                        // is taken.
                        when ((item as Double).toInt()) {
                            7014 -> hintBuilder.setEmailAddressIdentifierSupported(true)
                            7015 -> hintBuilder.setPhoneNumberIdentifierSupported(true)
                            else -> throw LuaError(102, "Error", "Invalid value : " + itemObj + "  passed in mandatory field : hintTypes for kony.gms.requestHint()")
                        }
                    }

                    val inputTable = params[0] as LuaTable
                    val showCancelButtonOption = CommonUtil.toBoolean(inputTable.getTable("showCancelButton"))
                    // A showCancelButton that is absent or not convertible to a boolean leaves the
                    // cancel button shown.
                    val showCancelButton = if (showCancelButtonOption != null) showCancelButtonOption as Boolean else true
                    hintBuilder.setHintPickerConfig(CredentialPickerConfig.Builder().setShowCancelButton(showCancelButton).build())
                    var requestCode = 0
                    // Each pending request gets its own request code above KonyMain.hintRequestCodeBase. For
                    // example, with two requests outstanding the next one uses hintRequestCodeBase + 3.
                    // HintResultListener lowers the count when a result arrives.
                    synchronized(HintManager::class.java) {
                        pendingCount++
                        requestCode = KonyMain.hintRequestCodeBase + pendingCount
                    }
                    val resultListener = HintResultListener(this)
                    // The listener is registered before the picker starts so that the activity
                    // result for requestCode is routed to it.
                    if (KonyMain.getActivityContext() != null) {
                        KonyMain.getActivityContext().registerActivityResultListener(requestCode, resultListener)
                    }

                    // With no activity, nothing was registered, so the count is lowered here and
                    // the callback receives 7012.
                    if (KonyMain.getActivityContext() == null) {
                        val noActivityResult = LuaTable()
                        noActivityResult.setTable("statusCode", Integer.valueOf(7012))
                        synchronized(HintManager::class.java) { pendingCount-- }
                        CommonUtil.executeCallback(noActivityResult, callback as Function)
                    } else {
                        // The picker result comes back to the activity under requestCode, which
                        // selects the HintResultListener registered above.
                        val intent = Credentials.getClient(KonyMain.getActivityContext() as Activity).getHintPickerIntent(hintBuilder.build())
                        (KonyMain.getActivityContext() as Activity).startIntentSenderForResult(intent.intentSender, requestCode, null, 0, 0, 0)
                    }
                }
            }
        } else {
            throw LuaError(101, "Error", "Invalid mandatory arguments for kony.gms.requestHint()")
        }
    }
}
