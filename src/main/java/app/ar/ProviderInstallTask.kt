/*
 * Runs on the UI thread to start an asynchronous provider install whose outcome arrives through
 * ProviderInstallCallback.
 */
package app.ar

import com.google.android.gms.security.ProviderInstaller
import com.solvavo.android.KonyApplication
import kotlin.jvm.internal.Ref

internal class ProviderInstallTask(internal val installer: SecurityProviderInstaller, var gmsError: Ref.IntRef, private val statusCallback: Any) : Runnable {

    override fun run() {
        try {
            ProviderInstaller.installIfNeededAsync(KonyApplication.getAppContext(), ProviderInstallCallback(this))
        } catch (e: NoClassDefFoundError) {
            KonyApplication.getLogger().log(2, "ProviderInstaller", " GMS library is not available :" + e.message)
            // When the call itself throws, no listener outcome follows, so the status callback is
            // told here with GMS error 1 and status 1007.
            gmsError.element = 1
            installer.notifyStatus(statusCallback, gmsError.element, 1007)
        } catch (e: Exception) {
            gmsError.element = 1
            installer.notifyStatus(statusCallback, gmsError.element, 1007)
        }

    }
}
