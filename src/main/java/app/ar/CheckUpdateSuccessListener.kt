/*
 * Turns the AppUpdateInfo from checkForAppUpdate into one table with statusCode 5033 and passes it
 * to the script callback. Availability and install status go through the module's maps, so a value
 * absent from a map is sent as null.
 */
package app.ar

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.gms.tasks.OnSuccessListener
import com.solvavo.api.util.CommonUtil
import com.solvavo.vm.Function
import com.solvavo.vm.LuaTable
import java.util.Vector

internal class CheckUpdateSuccessListener(private val callback: Any?) : OnSuccessListener<AppUpdateInfo> {

    override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
        // Allowed types as script codes, 5025 for flexible and 5026 for immediate, in that order:
        // both allowed gives [5025, 5026], neither gives an empty vector. requestForAppUpdate
        // accepts 5026 back as its updateType.
        val allowedUpdateTypes = Vector<Int>(2)
        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            allowedUpdateTypes.add(5025)
        }
        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            allowedUpdateTypes.add(5026)
        }
        LuaTable().apply {
            setTable("statusCode", 5033)
            setTable("updateAvailabilityStatus", AppUpdateManagerModule.getAvailabilityStatusMap()[appUpdateInfo.updateAvailability()])
            setTable("updateTypesAllowed", allowedUpdateTypes)
            setTable("updateVersionCode", appUpdateInfo.availableVersionCode())
            setTable("stalenessDays", appUpdateInfo.clientVersionStalenessDays())
            setTable("updatePriority", appUpdateInfo.updatePriority())
            setTable("totalBytes", appUpdateInfo.totalBytesToDownload())
            setTable("bytesDownloaded", appUpdateInfo.bytesDownloaded())
            setTable("installStatus", AppUpdateManagerModule.getInstallStatusMap()[appUpdateInfo.installStatus()])
            setTable("packageName", appUpdateInfo.packageName())

            CommonUtil.executeCallback(this, callback as Function?)
        }
    }
}
