package app.ar

import android.content.DialogInterface

/**
 * A dismissed update dialog is reported as status 1002 with its error code.
 */
internal class UpdateCancelListener(private val installer: SecurityProviderInstaller,private val requestCode:Int) : DialogInterface.OnCancelListener {
    override fun onCancel(dialogInterface: DialogInterface?) {
        SecurityProviderInstaller.onUpdateDialogCancelled(installer,requestCode,1002)
    }
}
