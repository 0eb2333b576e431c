/*
 * Exposes app-update operations to script code. Each takes a table whose statusCallback must be a
 * function, and results reach that function as tables carrying a numeric statusCode. Argument
 * errors throw LuaError. Check, request and complete then run gate checks: network for the first
 * two, then Play services and the Play Core class. A failed gate reports its own code and ends the
 * call. Past the gates, the shared AppUpdateManager is called, and its asynchronous results reach
 * the callback through the separate listener classes, which use the companion maps to turn Play
 * Core constants into status codes.
 */
package app.ar

import android.app.Activity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallException
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.KonyActivityLifeCycleListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable
import kotlin.jvm.internal.Ref

class AppUpdateManagerModule : KonyActivityLifeCycleListener() {
    companion object {
        // install status -> status code
        private val installStatusMap = mapOf(
                InstallStatus.DOWNLOADED to 5011,
                InstallStatus.PENDING to 5017,
                InstallStatus.DOWNLOADING to 5016,
                InstallStatus.INSTALLING to 5015,
                InstallStatus.FAILED to 5013,
                InstallStatus.CANCELED to 5012,
                InstallStatus.INSTALLED to 5014,
                InstallStatus.UNKNOWN to 5018)
        /**
         * Update availability -> status code. The check listener sends these as
         * updateAvailabilityStatus and the request listener as statusCode; a value missing from
         * the map yields null.
         */
        private val availabilityStatusMap = mapOf(
                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS to 5029,
                UpdateAvailability.UPDATE_AVAILABLE to 5027,
                UpdateAvailability.UPDATE_NOT_AVAILABLE to 5028,
                UpdateAvailability.UNKNOWN to 5030)
        // update flow result code -> status code
        private val resultCodeMap = mapOf(
                Activity.RESULT_CANCELED to 5020,
                Activity.RESULT_OK to 5021,
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED to 5022)
        /**
         * Created once when the companion is initialized, from the application context. It is
         * shared by every module instance and by RequestUpdateSuccessListener through
         * getAppUpdateManager().
         */
        private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(KonyApplication.getAppContext())
        fun getAvailabilityStatusMap() = availabilityStatusMap
        fun getResultCodeMap() = resultCodeMap
        fun getInstallStatusMap() = installStatusMap
        fun getAppUpdateManager() = appUpdateManager

        /**
         * Common failure path for the check, request, start and complete tasks: it sends
         * statusCode 5031 with the error code and message.
         */
        fun reportUpdateError(module: AppUpdateManagerModule, e: Exception, callback: Function) {
            // -2 stays the code for any exception that is not an InstallException, e.g. a plain
            // RuntimeException reports updateErrorCode -2; an InstallException reports its own
            // errorCode instead.
            var errorCode = -2
            val errorMessage = e.message

            if (e is InstallException) {
                errorCode = e.errorCode
            }
            KonyApplication.getLogger().log(1, "KonyAppUpdateManager", "Error : $errorCode - $errorMessage")

            val retTable = LuaTable().apply {
                setTable("statusCode", 5031)
                setTable("updateErrorCode", errorCode)
                setTable("updateErrorMessage", errorMessage)
            }
            CommonUtil.executeCallback(retTable, callback)
        }

        /**
         * Returns the Play services availability result, 1007 when the GoogleApiAvailability class
         * cannot be loaded, or -1 after logging any other exception; reportPlayServicesError tells
         * these apart.
         */
        private fun getPlayServicesStatus(): Int {
            return try {
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(KonyApplication.getAppContext())
            } catch (e: NoClassDefFoundError) {
                1007
            } catch (e: Exception) {
                KonyApplication.getLogger().log(0, "KonyAppUpdateManager", e.message)
                -1
            }
        }

        /**
         * True only when the Play Core update class loads by name; otherwise logs and returns
         * false, which reportPlayServicesError reports as 5032.
         */
        private fun isPlayCoreAvailable() = try {
            Class.forName("com.google.android.play.core.appupdate.AppUpdateManager")
            true
        } catch (e: ClassNotFoundException) {
            KonyApplication.getLogger().log(0, "KonyAppUpdateManager", "GooglePlay Core Library is missing")
            false
        }

        /**
         * Returns true after reporting 5019 when KonyMain.isNetworkAvailable() is false. Callers must then return
         * without starting any update request.
         */
        private fun rejectIfOffline(callback: Function): Boolean {
            if (!KonyMain.isNetworkAvailable()) {
                val ret = LuaTable()
                ret.setTable("statusCode", 5019)
                CommonUtil.executeCallback(ret, callback)
                KonyApplication.getLogger().log(1, "KonyAppUpdateManager", "NO_ACTIVE_NETWORK")
                return true
            }
            return false
        }
    }

    /*
        This function checks for app updates available in Google Play Store
        USAGE: kony.application.checkForAppUpdate(){}
    */
    @Synchronized
    fun checkForAppUpdate(params: Array<Any?>) {
        // A missing or non-table first argument throws, because no callback exists yet to report
        // to.
        if (params.isEmpty() || params[0] !is LuaTable) {
            throw LuaError(0, "KonyAppUpdateManager", "Invalid arguments for kony.application.checkForAppUpdate()")
        }
        val args = params[0] as LuaTable
        // The only required key; it receives this call's status tables, including those the
        // listeners send later.
        val callback = args.getTable("statusCallback")

        // Input validation
        if (callback !is Function) {
            throw LuaError(0, "KonyAppUpdateManager", "Invalid mandatory arguments for kony.application.checkForAppUpdate()")
        } else if (rejectIfOffline(callback) || reportPlayServicesError(callback)) {
            // A gate has already sent its own code, so no update info is requested. The network
            // gate runs first, so an offline device gets 5019 even when Play services are missing.
            return
        }

        // Success goes to CheckUpdateSuccessListener (statusCode 5033 with details), failure to
        // reportUpdateError (5031).
        appUpdateManager.appUpdateInfo
                .addOnSuccessListener(CheckUpdateSuccessListener(callback))
                .addOnFailureListener(CheckUpdateFailureListener(this, callback))
    }

    /*
        This function downloads update which is available in the Google Play Store.
        USAGE: kony.application.requestForAppUpdate(){}/
    */
    @Synchronized
    fun requestForAppUpdate(params: Array<Any?>) {
        if (params.isEmpty() || params[0] !is LuaTable) {
            throw LuaError(0, "KonyAppUpdateManager", "Invalid arguments for kony.application.requestForAppUpdate()")
        }
        val args = params[0] as LuaTable
        val callback = args.getTable("statusCallback")

        // Input validation
        if (callback !is Function) {
            throw LuaError(0, "KonyAppUpdateManager", "Invalid mandatory arguments for kony.application.requestForAppUpdate()")
        } else if (rejectIfOffline(callback) || reportPlayServicesError(callback)) {
            return
        } else if (KonyMain.getActivityContext() == null) {
            // RequestUpdateSuccessListener later casts the activity context to Activity for
            // startUpdateFlow, so a missing context is rejected here with 5023.
            LuaTable().apply {
                setTable("statusCode", 5023)
                CommonUtil.executeCallback(this, callback)
            }
            KonyApplication.getLogger().log(0, "KonyAppUpdateManager", "requestForAppUpdate() not allowed in background")
            return
        }

        // Starts as FLEXIBLE. Only an updateType equal to 5026, the code the check listener uses
        // for immediate, switches it to IMMEDIATE: 5026.0 gives IMMEDIATE, while 5025, another
        // number or a null conversion keeps FLEXIBLE. The listener reads element when the info
        // arrives.
        val updateType = Ref.IntRef().apply { element = AppUpdateType.FLEXIBLE } // flexible-update by default
        CommonUtil.convertToType(args.getTable("updateType"), 1)?.also {
            // immediate-update
            if (((it as Double).toInt() == 5026))
                updateType.element = AppUpdateType.IMMEDIATE
        }

        // apply returns the same task, so the failure listener is attached to the appUpdateInfo
        // task alongside the success listener.
        appUpdateManager.appUpdateInfo.apply {
            addOnSuccessListener(RequestUpdateSuccessListener(this@AppUpdateManagerModule, updateType, callback))
        }?.addOnFailureListener(RequestUpdateFailureListener(this@AppUpdateManagerModule, callback))
    }

    /*
        This function finishes update (installs it) that was previously downloaded
        USAGE: kony.application.completeAppUpdate(){}
    */
    @Synchronized
    fun completeAppUpdate(params: Array<Any?>) {
        if (params.isEmpty() || params[0] !is LuaTable) {
            throw LuaError(0, "KonyAppUpdateManager", "Invalid arguments for kony.application.completeAppUpdate()")
        }
        val args = params[0] as LuaTable
        val callback = args.getTable("statusCallback")

        // Input validation
        if (callback !is Function) {
            throw LuaError(0, "KonyAppUpdateManager", "Invalid mandatory arguments for kony.application.completeAppUpdate()")
        } else if (reportPlayServicesError(callback)) {
            return
        }

        // There is no network gate and no success listener here, so only a failure reaches the
        // callback, as 5031.
        appUpdateManager.completeUpdate()
                .addOnFailureListener(CompleteUpdateFailureListener(this, callback))
    }


    /*
        This function registers a listener for install state updates.
        USAGE: kony.application.registerAppUpdateListener(){}
    */
    @Synchronized
    fun registerAppUpdateListener(params: Array<Any?>) {
        if (params.isEmpty() || params[0] !is LuaTable) {
            throw LuaError(0, "KonyAppUpdateManager", "Invalid arguments for kony.application.registerAppUpdateListener()")
        }
        val args = params[0] as LuaTable
        val callback = args.getTable("statusCallback")

        // Input validation
        if (callback !is Function) {
            throw LuaError(0, "KonyAppUpdateManager", "Invalid mandatory arguments for kony.application.registerAppUpdateListener()")
        }
        // Must come before registering, since the singleton's onStateUpdate reads its lateinit
        // callback on every state change; a repeated call replaces the callback.
        AppUpdateStateListener.setListenerCallback(callback);
        appUpdateManager.registerListener(AppUpdateStateListener)
    }


    /*
        This function unregisters listener AppUpdateStateListener
    */
    @Synchronized
    fun unregisterAppUpdateListener() {
        appUpdateManager.unregisterListener(AppUpdateStateListener)
    }

    /**
     * Runs the Play services and Play Core checks in order and returns true as soon as one has
     * reported a status.
     */
    private fun reportPlayServicesError(callback: Function): Boolean {
        getPlayServicesStatus().also {
            // 1007 is passed through as the statusCode itself.
            if (it == 1007) {
                LuaTable().apply {
                    setTable("statusCode", it)
                    CommonUtil.executeCallback(this, callback)
                }
                return true
            } else if (it != ConnectionResult.SUCCESS) {
                // Any other non-SUCCESS value, including -1 from a caught exception, becomes 1008
                // with the raw value in GMSErrorCode; e.g. -1 gives statusCode 1008, GMSErrorCode
                // -1.
                LuaTable().apply {
                    setTable("statusCode", 1008)
                    setTable("GMSErrorCode", it)
                    CommonUtil.executeCallback(this, callback)
                }
                return true
            } else if (!isPlayCoreAvailable()) {
                LuaTable().apply {
                    setTable("statusCode", 5032)
                    CommonUtil.executeCallback(this, callback)
                }
                return true
            }
        }
        return false
    }
}
