/*
 * Handles every kony.gms script call by its API name: it checks the argument count and types, then
 * hands the work to GooglePlayServicesManager, SecurityProviderInstaller, HintManager or
 * AppUpdateManagerModule. A missing argument raises LuaError code 100, and a wrong type raises
 * code 101. Each call creates a new GooglePlayServicesManager, so the callback that one call
 * stores is never shared with another call. APIs that return a value wrap it in a one-element
 * array. APIs that report through a callback, or that only trigger an action, return null.
 */
package app.ar

import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.libintf.JSLibrary
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable
import java.security.Security

class GmsLibrary : JSLibrary() {
    override fun getNameSpace(): String = "kony.gms"

    @Throws(LuaError::class)
    override fun execute(api: String, params: Array<Any?>): Array<Any?>? {
        val methodName = api.intern()

        KonyApplication.getLogger().log(1, "JSGMSLib"," Enter kony.gms.$methodName")

        // An API name with no matching branch falls to else and returns null without raising an
        // error.
        val result: Array<Any?>? = when(methodName) {
            "installSecurityProvider"-> {
                if (params.isEmpty()) throw LuaError(100, "Error", "Invalid number of parameters for kony.gms.$methodName")
                // The table is passed on unread; only its type is checked here.
                val table = params[0] as? LuaTable ?: throw LuaError(101, "Error", "Invalid API KEY parameter for kony.gms.$methodName")
                val securityProviderInstaller = SecurityProviderInstaller()
                securityProviderInstaller.installProvider(table)
                null
            }
            "installSecurityProviderAsync"-> {
                if (params.isEmpty()) throw LuaError(100, "Error", "Invalid number of parameters for kony.gms.$methodName")
                val table = params[0] as? LuaTable ?: throw LuaError(101, "Error", "Invalid API KEY parameter for kony.gms.$methodName")
                val securityProviderInstaller = SecurityProviderInstaller()
                securityProviderInstaller.installProviderAsync(table)
                null
            }
            "getSecurityProvidersList"-> {
                // Provider names are copied in the order Security.getProviders returns them, which
                // is the JCA preference order.
                val providers = Security.getProviders()
                val securityProvidersList = LuaTable()
                for (provider in providers) {
                    securityProvidersList.add(provider.getName())
                }
                KonyApplication.getLogger().log(0, "JSGMSLib", "providers List ::" + securityProvidersList.list)
                // The result is a one-element array holding the Lua list of names, for example
                // ["AndroidOpenSSL", ...].
                arrayOf<Any?>(securityProvidersList)
            }
            "requestHint"-> {
                // A missing argument and a wrong argument type both raise code 100 here, not 100
                // and 101 as in the other branches.
                if (params.isEmpty() || params[0] !is LuaTable) {
                    throw LuaError(100,"Error","Invalid arguments for kony.gms.$methodName")
                }
                val hintManager = HintManager()
                hintManager.requestHint(params)
                null
            }
            "isBaseLibraryAvailable"-> {
                // Constructing the manager is what detects the base library, so this only reports
                // that detection.
                val googlePlayServicesManager = GooglePlayServicesManager()
                arrayOf<Any?>(googlePlayServicesManager.isBaseLibraryAvailable())
            }
            "isGooglePlayServicesAvailable"-> {
                // The argument is optional. If it is missing or does not convert to a Double,
                // statuscode is null and the manager uses the availability check without a minimum
                // version.
                val statuscode = (if(!params.isEmpty()) CommonUtil.convertToType(params[0], 1) else null) as? Double

                val googlePlayServicesManager = GooglePlayServicesManager()
                arrayOf<Any?>(googlePlayServicesManager.queryPlayServicesStatus(statuscode))
            }
            "isUserResolvableError"-> {
                if(params.isEmpty()) {
                    throw LuaError(100, "Error", "Missing mandatory parameter for kony.gms.$methodName")
                }
                // Conversion type 1 must produce a Double. The value is truncated by toInt, so 2.9
                // becomes status 2.
                val statuscode = CommonUtil.convertToType(params[0], 1) as? Double ?: throw LuaError(101, "Error", "Invalid type of parameter for kony.gms.$methodName")

                val googlePlayServicesManager = GooglePlayServicesManager()
                arrayOf<Any?>(googlePlayServicesManager.isUserResolvableError(statuscode.toInt()))
            }
            "showResolutionDialog"-> {
                // Parameters beyond the third are ignored. The outcome reaches resultcb through
                // the manager, never through the return value.
                if (params.size < 3) throw LuaError(100,"Error", "Invalid number of parameters for kony.gms.$methodName")
                val statuscode = CommonUtil.convertToType(params[0], 1) as? Double
                val requestcode = CommonUtil.convertToType(params[1], 1) as? Double
                val resultcb = params[2] as? Function

                // All three are checked together, so any single wrong type gives the same code 101
                // error.
                if(statuscode == null || requestcode == null || resultcb == null){
                    throw LuaError(101, "Error", "Invalid type of parameters for kony.gms.$methodName")
                }
                val googlePlayServicesManager = GooglePlayServicesManager()
                googlePlayServicesManager.showResolutionDialog(statuscode.toInt(), requestcode.toInt(), resultcb)
                null
            }
            "makeGooglePlayServicesAvailable"-> {
                if(params.isEmpty())
                    throw LuaError(100,"Error","Invalid number of parameters for kony.gms.$methodName")
                val cb = params[0] as? Function ?: throw LuaError(101, "Error", "Invalid type of parameters for kony.gms.$methodName")
                // The manager is created and called later on the UI thread, so this call returns
                // null at once and the result reaches cb asynchronously.
                KonyMain.postToUiThread(MakeAvailableRunnable(cb))
                null
            }
            "showErrorNotification"-> {
                if(params.isEmpty())
                    throw LuaError(100,"Error","Missing mandatory parameter statusCode for kony.gms.$methodName")
                val statuscode = CommonUtil.convertToType(params[0], 1) as? Double ?: throw LuaError(101, "Error", "Invalid type of parameters for kony.gms.$methodName")

                val googlePlayServicesManager = GooglePlayServicesManager()
                // The returned Boolean is only false when the base library is missing.
                arrayOf<Any?>(googlePlayServicesManager.showErrorNotification(statuscode.toInt()))
            }
            "getStatusString"-> {
                if(params.isEmpty())
                    throw LuaError(100,"Error","Missing mandatory parameter statusCode for kony.gms.$methodName")
                val statuscode = CommonUtil.convertToType(params[0], 1) as? Double ?: throw LuaError(101, "Error", "Invalid type of parameters for kony.gms.$methodName")

                val googlePlayServicesManager = GooglePlayServicesManager()
                // The result is the library's text for the code, or a fixed message when the base
                // library is absent.
                arrayOf<Any?>(googlePlayServicesManager.getStatusString(statuscode.toInt()))
            }
            "showCustomErrorNotification"-> {
                // Six parameters: status, channel id, request code, importance, title and text.
                // The first four go through CommonUtil.convertToType like other inputs, but title and text are
                // only cast, so they must already be strings.
                if (params.size < 6) throw LuaError(100,"Error", "Invalid number of parameters for kony.gms.$methodName")
                val statuscode = CommonUtil.convertToType(params[0], 1) as? Double
                // Conversion type 2 must produce a String for the channel id.
                val channelid = CommonUtil.convertToType(params[1], 2) as? String
                val requestcode = CommonUtil.convertToType(params[2], 1) as? Double
                val channelImportance = CommonUtil.convertToType(params[3], 1) as? Double
                val title = params[4] as? String
                val text = params[5] as? String

                // A null here means the argument either had the wrong type or failed conversion;
                // both give code 101.
                if(statuscode == null || channelid == null  || requestcode == null || channelImportance == null || title == null || text == null)
                    throw LuaError(101, "Error","Invalid type of parameters for kony.gms.$methodName")

                val googlePlayServicesManager = GooglePlayServicesManager()
                arrayOf<Any?>(googlePlayServicesManager.showCustomErrorNotification(statuscode.toInt(), channelid, requestcode.toInt(), channelImportance.toInt(), title, text))
            }
            "raiseGooglePlayErrorResolutionIntent"-> {
                // The arguments are checked the same way as for showResolutionDialog, but the
                // manager launches a resolution PendingIntent instead of a dialog.
                if (params.size < 3) {
                    throw LuaError(100, "Error", "Invalid number of parameters for kony.gms.$methodName")
                }
                val statuscode = CommonUtil.convertToType(params[0], 1) as? Double
                val requestcode = CommonUtil.convertToType(params[1], 1) as? Double
                val resultcb = params[2] as? Function
                if(statuscode == null || requestcode == null || resultcb == null) {
                    throw LuaError(101, "Error", "Invalid type of parameters for kony.gms.$methodName")
                }
                val googlePlayServicesManager = GooglePlayServicesManager()
                googlePlayServicesManager.raiseGooglePlayErrorResolutionIntent(statuscode.toInt(), requestcode.toInt(), resultcb)
                null
            }
            // API to check for the availability of an update
            "checkForAppUpdate"-> {
                // No arguments are checked here: the raw params array goes to a new
                // AppUpdateManagerModule for each app-update call.
                AppUpdateManagerModule().checkForAppUpdate(params)
                null
            }
            //API to request for the app update
            "requestForAppUpdate"-> {
                AppUpdateManagerModule().requestForAppUpdate(params)
                null
            }
            // API to complete the app update
            "completeAppUpdate"-> {
                AppUpdateManagerModule().completeAppUpdate(params)
                null
            }
            "registerAppUpdateListener"-> {
                AppUpdateManagerModule().registerAppUpdateListener(params)
                null
            }
            "unRegisterAppUpdateListener"-> {
                // Unregistering takes no arguments, so any params passed are ignored.
                AppUpdateManagerModule().unregisterAppUpdateListener()
                null
            }
            "requestHint"-> {
                if (params.isEmpty() || params[0] !is LuaTable) throw LuaError(100,"Error","Invalid arguments for kony.gms.$methodName")
                HintManager().requestHint(params)
                null
            }
            else -> null
        }
        // exiting the method
        KonyApplication.getLogger().log(1, "JSGMSLib"," EXIT kony.gms.$methodName")
        return result
    }
}
