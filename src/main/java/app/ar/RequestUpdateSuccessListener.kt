/*
 * Once update info arrives for requestForAppUpdate, decides whether to start the Play update flow
 * or to report why not. When it starts the flow, it hands itself to StartUpdateResultListener and
 * StartUpdateFailureListener, which read its public owner and callback to report the flow's
 * outcome.
 */
package app.ar

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.gms.tasks.OnSuccessListener
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.vm.Function
import com.solvavo.vm.LuaTable
import kotlin.jvm.internal.Ref

internal class RequestUpdateSuccessListener(val owner: AppUpdateManagerModule, private val updateType: Ref.IntRef, val callback: Any?) : OnSuccessListener<AppUpdateInfo> {
    override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
        val updateAvailability = appUpdateInfo.updateAvailability()
        KonyApplication.getLogger().log(1, "KonyAppUpdateManager", "updateAvailability : $updateAvailability")

        // Both states may start the flow, and they differ only when the chosen type is not
        // allowed: with IMMEDIATE not allowed, UPDATE_AVAILABLE gives 5024 and
        // DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS gives 5029.
        if (updateAvailability == UpdateAvailability.UPDATE_AVAILABLE || updateAvailability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            // The flow starts only if the chosen type is allowed. At this point getActivityContext must
            // be an Activity, or the cast throws.
            if (appUpdateInfo.isUpdateTypeAllowed(updateType.element)) {
                // The task result is the flow's activity result code, which
                // StartUpdateResultListener maps to a status code; a failed start goes to
                // reportUpdateError as 5031.
                AppUpdateManagerModule.getAppUpdateManager().startUpdateFlow(
                        appUpdateInfo,
                        KonyMain.getActivityContext() as Activity,
                        AppUpdateOptions.defaultOptions(updateType.element))
                        .addOnSuccessListener(StartUpdateResultListener(this))
                        .addOnFailureListener(StartUpdateFailureListener(this))
            } else if (updateAvailability != UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                KonyApplication.getLogger().log(1, "KonyAppUpdateManager", "${updateType.element} : UPDATE_TYPE_NOT_ALLOWED")
                LuaTable().apply {
                    setTable("statusCode", 5024)
                    CommonUtil.executeCallback(this, callback as Function)
                }
            } else {
                KonyApplication.getLogger().log(1, "KonyAppUpdateManager", "DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS")
                LuaTable().apply {
                    setTable("statusCode", 5029)
                    CommonUtil.executeCallback(this, callback as Function)
                }
            }
        } else if (updateAvailability == UpdateAvailability.UPDATE_NOT_AVAILABLE || updateAvailability == UpdateAvailability.UNKNOWN) {
            // Through the availability map these give 5028 and 5030.
            LuaTable().apply {
                setTable("statusCode", AppUpdateManagerModule.getAvailabilityStatusMap()[updateAvailability])
                CommonUtil.executeCallback(this, callback as Function)
            }
        } else {
            // if in future any new status code is added by google to UpdateAvailability class.
            LuaTable().apply {
                // Any availability outside the four known constants gets 5030, the same code as
                // UNKNOWN, and is logged at level 2.
                setTable("statusCode", 5030)
                CommonUtil.executeCallback(this, callback as Function)
            }
            KonyApplication.getLogger().log(2, "KonyAppUpdateManager", "Error : New UpdateAvailability code encountered")
        }
    }
}
