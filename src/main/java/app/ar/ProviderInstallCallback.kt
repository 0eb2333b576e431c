/*
 * Forwards the outcome of one asynchronous provider install to SecurityProviderInstaller's
 * companion handlers, passing the task's installer so results reach that instance's status
 * callback.
 */
package app.ar

import android.content.Intent
import com.google.android.gms.security.ProviderInstaller

internal class ProviderInstallCallback(private val task: ProviderInstallTask) : ProviderInstaller.ProviderInstallListener {

    override fun onProviderInstalled() {
        SecurityProviderInstaller.onProviderInstalled(task.installer)
    }

    override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
        SecurityProviderInstaller.onProviderInstallFailed(task.installer, errorCode, recoveryIntent)
    }
}
