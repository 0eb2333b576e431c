/*
 * Wraps GoogleApiAvailability for the script layer and works even when the Play services base
 * library is not on the classpath. Construction records whether the library loaded, and every
 * public method checks that flag first. When the library is missing, methods report status 1007,
 * return false, or return a fixed message. The three activity-dependent methods follow the same
 * order: store the caller's callback in resultCallback, bail out with status 2000 if there is no
 * foreground activity, then pass this manager to listener objects. Those listeners later read
 * resultCallback to report the outcome, so the field must be set before they run. Status codes
 * sent through the callback are 1007, 2000, 2003 and 2007, plus 2004 and 2005 from the task
 * listeners.
 */
package app.ar

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.vm.Function
import com.solvavo.vm.LuaTable

class GooglePlayServicesManager {
    /**
     * Set once in init. googleApiAvailability is only initialized when this is true, so every read
     * of it is guarded by this flag.
     */
    private var  baseLibraryAvailable: Boolean
    private lateinit var googleApiAvailability: GoogleApiAvailability

    // Callback that receives the results of the activity dependent APIs
    lateinit var resultCallback: Function
        /**
         * Reading this before one of the three callback methods assigns it throws
         * UninitializedPropertyAccessException. Listeners and checkActivityContext depend on it
         * already being set.
         */
        private set

    init {
        try {
            // If the base classes are absent, touching GoogleApiAvailability throws
            // NoClassDefFoundError. Catching it marks the library unavailable instead of crashing
            // construction.
            googleApiAvailability= GoogleApiAvailability.getInstance()
            baseLibraryAvailable = true
        } catch (e: NoClassDefFoundError) {
            baseLibraryAvailable = false
        }
    }

    fun isBaseLibraryAvailable(): Boolean {
        return baseLibraryAvailable
    }

     /**
      * Only a Double selects the minimum-version overload; for example, 12451000.0 is passed as
      * 12451000. Null or any other type falls back to the plain check.
      */
     fun queryPlayServicesStatus(minVersion: Any?): Int {
        return if (baseLibraryAvailable) {
            when (minVersion) {
                is Double -> googleApiAvailability.isGooglePlayServicesAvailable(KonyApplication.getAppContext(), minVersion.toInt())
                else -> googleApiAvailability.isGooglePlayServicesAvailable(KonyApplication.getAppContext())
            }
        }else {
            KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
            // 1007 is this class's status for "base library not linked"; it is reused in the
            // callback results below.
            1007
        }
    }

    fun isUserResolvableError(statusCode: Int): Boolean {
        return if (baseLibraryAvailable) {
            KonyApplication.getLogger().log(0, "KonyGPlayServiceManager", "kony.gms.isUserResolvableError() api called with statusCode $statusCode")
            googleApiAvailability.isUserResolvableError(statusCode)
        }
        else {
            KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
            false
        }
    }

    /**
     * Shows the library's error dialog for statusCode. The outcome reaches the callback through
     * DialogCancelListener, CodedResultListener2001 or the 2003 path. The 1007 and 2000 failures
     * are reported synchronously.
     */
    fun showResolutionDialog(statusCode: Int, requestCode: Int, callback: Function) {
        if (baseLibraryAvailable) {
            // initialize activity related callbacks
            resultCallback = callback
            KonyApplication.getLogger().log(0, "KonyGPlayServiceManager", "kony.gms.showResolutionDialog() api called with statusCode $statusCode")

            //checking for app's foreground and background state
            if (checkActivityContext()) {
                KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "kony.gms.showResolutionDialog api call not allowed in the background")
                return
            }

            // getErrorDialog returns null when the status code has no resolution dialog.
            // DialogCancelListener gets requestCode so it can report a cancelled dialog.
            val dialog = googleApiAvailability.getErrorDialog(KonyMain.getActivityContext() as Activity, statusCode, requestCode, DialogCancelListener(this, requestCode))
            if(dialog != null) {
                val activityResultListener = CodedResultListener2001(this)
                // The listener is registered under requestCode before the dialog is shown, so the
                // resulting activity result can be routed to it.
                KonyMain.getActivityContext().registerActivityResultListener(requestCode, activityResultListener)
                dialog.show()
            }
            else {
                // A status with no dialog is reported as 2003 together with the caller's
                // requestCode.
                val result = LuaTable()
                result.map.put("requestCode", requestCode)
                result.map.put("statusCode", 2003)
                result.map.put("statusMessage", "Invalid status code")

                CommonUtil.executeCallback(result, resultCallback)
                KonyApplication.getLogger().log(0, "KonyGPlayServiceManager", "kony.gms.showResolutionDialog() api failed with invalid status code $statusCode")
            }
        }
        else{
            // Even without the library, the callback is stored and then called right away with
            // 1007.
            resultCallback = callback
            val result = LuaTable()
            result.map.put("requestCode", requestCode)
            result.map.put("statusCode", 1007)
            CommonUtil.executeCallback(result, resultCallback)
            KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        }
    }

    /**
     * Runs on the UI thread through MakeAvailableRunnable. Success and failure arrive later
     * through SuccessListener (2004) and FailureListener (2005), both of which read
     * resultCallback.
     */
    fun makeGooglePlayServicesAvailable(callback: Function) {
        if (baseLibraryAvailable) {
            // initialize activity related callbacks
            resultCallback = callback

            //checking for app's foreground and background state
            if (checkActivityContext()) {
                KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "kony.gms.makeGooglePlayServicesAvailable api call not allowed in the background")
                return
            }

            val task = googleApiAvailability.makeGooglePlayServicesAvailable(KonyMain.getActivityContext() as Activity)
            // Both listeners hold this manager, which keeps it and its callback reachable until
            // the task completes.
            task.addOnSuccessListener(SuccessListener<Void>(this))
            task.addOnFailureListener(FailureListener(this))
        } else {
            resultCallback = callback
            val result = LuaTable()
            result.map.put("statusCode", 1007)
            CommonUtil.executeCallback(result, resultCallback)
            KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        }
    }

    /**
     * true only means the request was handed to the library, whose call returns nothing. Whether a
     * notification actually appeared is not known here.
     */
    fun showErrorNotification(statusCode: Int): Boolean {
        return if(baseLibraryAvailable) {
            KonyApplication.getLogger().log(0, "KonyGPlayServiceManager", "kony.gms.showErrorNotification() api called with statusCode $statusCode")
            googleApiAvailability.showErrorNotification(KonyApplication.getAppContext(), statusCode)
            true
        }
        else {
            KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
            false
        }
    }

    fun getStatusString(statusCode: Int): String {
        return if(baseLibraryAvailable) {
            KonyApplication.getLogger().log(0, "KonyGPlayServiceManager", "kony.gms.getStatusString() api called with statusCode $statusCode")
            // Returns the library's descriptive name for the code rather than a localized message.
            googleApiAvailability.getErrorString(statusCode)
        }
        else {
            KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
            "GMS base client library is not linked with application"
        }
    }

    /**
     * Builds its own notification, with caller-chosen channel, importance, title and text, whose
     * tap opens the resolution PendingIntent. It returns false when the library is missing, when
     * there is no PendingIntent, or when any exception occurs.
     */
    fun showCustomErrorNotification(statusCode: Int, channelId: String, requestCode: Int, channelImportance: Int, title: String, text: String): Boolean {
        return if(baseLibraryAvailable){
            val context = KonyApplication.getAppContext()
            KonyApplication.getLogger().log(0, "KonyGPlayServiceManager", "kony.gms.showCustomErrorNotification() api called with statusCode $statusCode")
            try {
                // The status code is wrapped in a ConnectionResult. The result is null when the
                // code has no resolution.
                val notificationIntent = googleApiAvailability.getErrorResolutionPendingIntent(context, ConnectionResult(statusCode))
                if (notificationIntent != null) {

                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Notification channels exist only from API 26. On older versions channelId is
                    // just passed to the builder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val notificationChannel = NotificationChannel(channelId, "PlayServicesError", channelImportance)
                        notificationManager.createNotificationChannel(notificationChannel)
                    }

                    val notification = NotificationCompat.Builder(context, channelId)
                    notification.setContentTitle(title)
                    // The small icon is looked up by name among the app's drawable resources at
                    // run time.
                    notification.setSmallIcon(context.resources.getIdentifier(KonyMain.getNotificationIconName(), "drawable", context.packageName))
                    notification.setContentText(text)
                    notification.setContentIntent(notificationIntent)
                    // requestCode is also the notification id, so a later call with the same
                    // requestCode replaces the earlier notification.
                    notificationManager.notify(requestCode, notification.build())
                    true
                }
                else {
                    KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "kony.gms.showCustomErrorNotification api call failed due to null PendingIntent")
                    false
                }
            }
            catch (e: Exception) {
                KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "kony.gms.showCustomErrorNotification api call failed with an exception ${e.message}")
                false
            }
        }
        else {
            KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
            false
        }
    }

    /**
     * Launches the resolution PendingIntent for statusCode and routes its activity result to
     * CodedResultListener2006. A null intent or any exception is reported as 2007 with the
     * caller's requestCode.
     */
    fun raiseGooglePlayErrorResolutionIntent(statusCode: Int, requestCode: Int, callback: Function) {
        if (baseLibraryAvailable) {
            // initialize activity related callbacks
            resultCallback =  callback
            KonyApplication.getLogger().log(0, "KonyGPlayServiceManager", "kony.gms.raiseGooglePlayErrorResolutionIntent() api called with statusCode $statusCode")

            //checking for app's foreground and background state
            if (checkActivityContext()) {
                KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "kony.gms.raiseGooglePlayErrorResolutionIntent api call not allowed in the background")
                return
            }

            try {
                // Returns null when the status code has no resolution, which leads to the 2007
                // branch below.
                val errorResolutionPendingIntent = googleApiAvailability.getErrorResolutionPendingIntent(KonyMain.getActivityContext(), statusCode, requestCode)
                if (errorResolutionPendingIntent != null) {
                    // The result comes back to the current activity under requestCode, which is
                    // also the key the listener is registered with.
                    KonyMain.getActivityContext().startIntentSenderForResult(errorResolutionPendingIntent.intentSender, requestCode, null, 0, 0, 0)
                    val activityResultListener = CodedResultListener2006(this)
                    KonyMain.getActivityContext().registerActivityResultListener(requestCode, activityResultListener)
                }
                else {
                    val result = LuaTable()
                    result.map.put("requestCode", requestCode)
                    result.map.put("statusCode", 2007)
                    result.map.put("statusMessage", "PendingIntent is null")
                    CommonUtil.executeCallback(result, resultCallback)
                    KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "kony.gms.raiseGooglePlayErrorResolutionIntent() api call failed due to null PendingIntent")
                }
            }
            catch (e: Exception) {
                val result = LuaTable()
                result.map.put("requestCode", requestCode)
                result.map.put("statusCode", 2007)
                result.map.put("statusMessage", e.message)
                CommonUtil.executeCallback(result, resultCallback)
                KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "kony.gms.raiseGooglePlayErrorResolutionIntent() api call failed with an exception ${e.message}")
            }
        }
        else {
            // As in the other callback methods, a missing library stores the callback and reports
            // 1007 at once.
            resultCallback = callback
            val result = LuaTable()
            result.map.put("requestCode", requestCode)
            result.map.put("statusCode", 1007)
            CommonUtil.executeCallback(result, resultCallback)
            KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        }
    }

    //checking for app's foreground and background state
    private fun checkActivityContext(): Boolean {
        // Returns true when there is no activity, meaning the caller must stop. In that case this
        // method has already sent status 2000 to resultCallback, so callers only need to return.
        return if(KonyMain.getActivityContext() != null) false
        else {
            val result = LuaTable()
            result.map.put("statusCode", 2000)
            CommonUtil.executeCallback(result, resultCallback)
            true
        }
    }
}
