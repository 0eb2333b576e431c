/*
 * Reports a dismissed update dialog to its installer as status 1002, carrying the error code the
 * dialog was shown for.
 */
package app.ar

import android.content.DialogInterface

internal class UpdateCancelListener(private val installer: SecurityProviderInstaller,private val errorCode:Int) : DialogInterface.OnCancelListener {
    override fun onCancel(dialogInterface: DialogInterface?) {
        SecurityProviderInstaller.onUpdateDialogCancelled(installer,errorCode,1002)
    }
}
