/*
 * Singleton receiver for Play Core install-state changes. It forwards each change to the script
 * callback set through setListenerCallback, as a table holding the mapped statusCode and, during
 * downloads, byte progress.
 */
package app.ar

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.solvavo.android.KonyApplication
import com.solvavo.api.util.CommonUtil
import com.solvavo.vm.Function
import com.solvavo.vm.LuaTable

object AppUpdateStateListener : InstallStateUpdatedListener {
    private val downloadingInfo = LuaTable()
    /**
     * Reused for every event and never cleared, so after a DOWNLOADING state the downloadingInfo
     * entry stays in it, with the last byte counts, for later statuses.
     */
    private var updateStateTable = LuaTable()
    /**
     * Must be set before the first state update; registerAppUpdateListener sets it just before
     * registering.
     */
    private lateinit var listenerCallback: Function

    override fun onStateUpdate(state: InstallState) {
        KonyApplication.getLogger().log(1, "KonyAppUpdateManager", " RequestForAppUpdateListener : InstallStatus : " + state?.installStatus())

        if (state != null && state.installStatus() == InstallStatus.DOWNLOADING) {
            // download in progress
            downloadingInfo.setTable("bytesDownloaded", state.bytesDownloaded())
            downloadingInfo.setTable("totalBytes", state.totalBytesToDownload())
            updateStateTable.setTable("downloadingInfo",downloadingInfo)
        }
        updateStateTable.setTable("statusCode", AppUpdateManagerModule.getInstallStatusMap()[state?.installStatus()])
        CommonUtil.executeCallback(updateStateTable, listenerCallback)
    }

    fun setListenerCallback(callback: Function) {
        listenerCallback = callback;
    }
}
