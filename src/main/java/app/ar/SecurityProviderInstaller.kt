/*
 * Installs the Play services security provider for a Lua caller and reports the results as
 * LuaTables. installProvider installs synchronously and reports once. installProviderAsync stores
 * the status callback and posts a ProviderInstallTask, whose ProviderInstallCallback routes the
 * outcome to the companion handlers. A user-resolvable failure can show a Play services error
 * dialog when showUpdateDialog is set. The dialog's answer comes back through onActivityResult, or
 * through UpdateCancelListener when it is dismissed, and both go through dispatchUpdateResult to
 * updateDialogListener. The companion keeps the installed flag and the dialog request-code
 * counter, which are shared by all instances.
 */
package app.ar

import android.content.Intent
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.ActivityResultListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable
import kotlin.jvm.internal.Ref

class SecurityProviderInstaller : ActivityResultListener {
    /**
     * Set only by installProviderAsync. The companion handlers report to it, so a synchronous call
     * leaves it untouched.
     */
    private var statusCallback: Function? = null
    private var updateDialogListener: Function? = null
    /**
     * Only overwritten when the option converts to a boolean, so a value from an earlier call on
     * this instance persists otherwise.
     */
    private var showUpdateDialog = false

    /**
     * Async variant. Arguments are checked here, then the install runs through ProviderInstallTask
     * via KonyMain.postToUiThread, and outcomes arrive through the companion handlers.
     */
    fun installProviderAsync(params: LuaTable) {
        // Shared with the task, which writes 1 into it when starting the install fails.
        val gms_error = Ref.IntRef()
        gms_error.element = 0

        val callbackParam = params.getTable("statusCallback")

        if (callbackParam is Function) {
            this.statusCallback = callbackParam
        } else {
            throw LuaError(101, "Error", "Invalid API KEY parameter 'statuscallback' for kony.gms.installSecurityProviderAsync")
        }

        var option = params.getTable("showUpdateDialog")
        val showDialog = CommonUtil.toBoolean(option)
        if (showDialog != null) {
            this.showUpdateDialog = showDialog as Boolean
        }

        option = params.getTable("updateDialogListener")
        if (option is Function) {
            this.updateDialogListener = option
        } else {
            KonyApplication.getLogger().log(3, "ProviderInstaller", " dialogRequestCallback not provided ")
        }

        // Returns at once. Every result reaches statusCallback later from the UI thread.
        KonyMain.postToUiThread(ProviderInstallTask(this, gms_error, callbackParam))
    }
    fun installProvider(params: LuaTable) {
        val callback = params.getTable("statusCallback")
        if (callback !is Function) {
            throw LuaError(101, "Error", "Invalid API KEY parameter 'statuscallback' for kony.gms.installSecurityProvider")
        }

        var option = params.getTable("showUpdateDialog")
        val showDialog = CommonUtil.toBoolean(option)
        if (showDialog != null) {
            showUpdateDialog = showDialog as Boolean
        }

        option = params.getTable("updateDialogListener")
        if (option is Function) {
            this.updateDialogListener = option
        } else {
            KonyApplication.getLogger().log(3, "ProviderInstaller", " dialogRequestCallback not provided ")
        }

        // The defaults cover a missing library and unexpected exceptions. Only a completed install
        // changes them to 1006 and 0.
        var status_code = 1007
        var gms_error_code = 1
        try {
            ProviderInstaller.installIfNeeded(KonyApplication.getAppContext())
            providerInstalled = true
            status_code = 1006
            gms_error_code = 0
        } catch (e: GooglePlayServicesRepairableException) {
            gms_error_code = e.getConnectionStatusCode()
            status_code = 1003
            // While services are updating, the result is 1005 with SERVICE_UPDATING and no dialog
            // is shown, even if showUpdateDialog is true.
            if (isServiceUpdating) {
                status_code = 1005
                gms_error_code = ConnectionResult.SERVICE_UPDATING
            } else if (this.showUpdateDialog) {
                showErrorDialog(gms_error_code)
            }
        } catch (e: GooglePlayServicesNotAvailableException) {
            gms_error_code = e.errorCode
            status_code = 1004
        } catch (ex: NoClassDefFoundError) {
            KonyApplication.getLogger().log(2, "ProviderInstaller", " GMS library is not available :" + ex.message)
        } catch (ex: Exception) {
            // any other failure is reported with the default codes
        }

        notifyStatus(callback, gms_error_code, status_code)
    }

    /**
     * Utility to show gms error dialogs , once the user response is received appropriate
     * call back is sent to for further processing
     * @param error_code
     */
    private fun showErrorDialog(error_code: Int) {
        val context = KonyMain.getActivityContext()
        if (context != null) {
            val gpAvailability = GoogleApiAvailability.getInstance()
            var requestCode = 0
            // Codes start at 1700. The first dialog takes pendingCount 0 to 1 and gets 1700, and a
            // second open dialog gets 1701.
            synchronized(SecurityProviderInstaller::class.java) { requestCode = ++pendingCount + 1699 }

            context.registerActivityResultListener(requestCode, this)

            // The cancel listener keeps error_code so that a dismissal can report status 1002 with
            // it.
            val errDialog = gpAvailability.getErrorDialog(context, error_code, requestCode, UpdateCancelListener(this, error_code))
            errDialog?.show()
        } else {
            KonyApplication.getLogger().log(0, "ProviderInstaller", "context not available , unable to show security provider update request ")
            // Without an activity, the dialog outcome goes to updateDialogListener as status 1009.
            notifyStatus(updateDialogListener, error_code, 1009)
        }
    }

    /**
     * A null callback is ignored. The cast needs a non-null callback to be a Function.
     */
    fun notifyStatus(callback: Any?, gms_error_code: Int, status: Int) {
        if (callback != null) {
            val table = LuaTable()
            table.setTable("statusCode", status)
            table.setTable("GMSErrorCode", gms_error_code)
            // Status 1002 or 1009 omits showUpdateDialog, while 1003, for example, includes it.
            if (status != 1002 && status != 1009) {
                table.setTable("showUpdateDialog", showUpdateDialog)
            }

            CommonUtil.executeCallback(table, callback as Function)
        }
    }

    /**
     * Any result from the error dialog is reported as 1001, whatever resultCode is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        dispatchUpdateResult(resultCode,1001,requestCode)
    }
    private fun dispatchUpdateResult(error_code: Int,status: Int,requestCode: Int = pendingCount + 1699) {
        val context=KonyMain.getActivityContext()
        // Unregisters the answered dialog's request code, or the latest one, pendingCount + 1699,
        // for a cancelled dialog, before the count is lowered.
        context?.let{ context.registerActivityResultListener(requestCode, null)}
        synchronized(SecurityProviderInstaller::class.java) { pendingCount-- }

        // Nothing is reported without an updateDialogListener. Status 1001 sends only statusCode,
        // and other statuses go through notifyStatus with the error code.
        updateDialogListener?.let{
            if(status==1001) {
                val table = LuaTable()
                table.setTable("statusCode", status)
                CommonUtil.executeCallback(table, updateDialogListener as Function)
            }else{
                notifyStatus(it,error_code,status)
            }
        }
    }

    companion object {
        /**
         * Separate from HintManager.pendingCount and guarded by the lock on
         * SecurityProviderInstaller::class.java.
         */
        private var pendingCount = 0
        val isProviderInstalled
            get() =providerInstalled
        private var providerInstalled: Boolean = false
        /**
         * Queries Play services on every access, so each check sees the current state.
         */
        private val isServiceUpdating: Boolean
            get() = ConnectionResult.SERVICE_UPDATING == GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(KonyApplication.getAppContext())

        fun onProviderInstalled(installer: SecurityProviderInstaller) {
            Companion.providerInstalled = true
            KonyApplication.getLogger().log(1, "ProviderInstaller", " onProviderInstalled success callback ")
            installer.notifyStatus(installer.statusCallback, 0, 1006)
        }

        /**
         * Checked in order: updating gives 1005, a user-resolvable error gives 1003 and then shows
         * the dialog if requested, and anything else gives 1004.
         */
        fun onProviderInstallFailed(installer: SecurityProviderInstaller, error_code: Int, recoveryIntent: Intent?) {
            KonyApplication.getLogger().log(1, "ProviderInstaller", " onProviderInstallFailed eroor code :: $error_code")
            if (isServiceUpdating) {
                installer.notifyStatus(installer.statusCallback, ConnectionResult.SERVICE_UPDATING, 1005)
            } else {
                val gpAvailability = GoogleApiAvailability.getInstance()
                if (gpAvailability.isUserResolvableError(error_code)) {
                    installer.notifyStatus(installer.statusCallback, error_code, 1003)
                    if (installer.showUpdateDialog) {
                        installer.showErrorDialog(error_code)
                    }
                } else {
                    installer.notifyStatus(installer.statusCallback, error_code, 1004)
                }
            }
        }

        fun onUpdateDialogCancelled(installer: SecurityProviderInstaller,errorCode: Int,status: Int) {
            installer.dispatchUpdateResult(errorCode,status)
        }
    }
}
