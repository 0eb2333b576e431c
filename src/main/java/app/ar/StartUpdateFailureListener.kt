/*
 * Failure path of startUpdateFlow; reports statusCode 5031 using the owner and callback of the
 * listener that started the flow.
 */
package app.ar

import com.google.android.gms.tasks.OnFailureListener
import com.solvavo.vm.Function

internal class StartUpdateFailureListener(private val parent: RequestUpdateSuccessListener) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        AppUpdateManagerModule.reportUpdateError(parent.owner, exception, parent.callback as Function)
    }
}
