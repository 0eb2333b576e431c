/*
 * Failure path of completeUpdate, and the only listener completeAppUpdate attaches; reported as
 * statusCode 5031.
 */
package app.ar

import com.google.android.gms.tasks.OnFailureListener
import com.solvavo.vm.Function

internal class CompleteUpdateFailureListener(private val parent: AppUpdateManagerModule, private val callback: Any?) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        AppUpdateManagerModule.reportUpdateError(parent, exception, callback as Function)
    }
}
