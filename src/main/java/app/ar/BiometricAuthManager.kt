/*
 * Bridges script calls to the androidx BiometricPrompt. authenticate validates a Lua argument
 * array, builds a PromptInfo from the options table and posts it to the UI thread through
 * AuthRunnable. The nested AuthCallback hands each outcome to sendResult, which sends the status
 * code and message to the main handler as a Message, together with the callback saved by
 * authenticate. A shared authInProgress flag, changed only in synchronized methods, makes a second
 * authenticate get 5004 instead of a new prompt until a final result or cancelAuthentication. The
 * prompt and its executor are rebuilt each time an activity is created.
 */
package app.ar

import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Message
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.solvavo.android.KonyApplication
import com.solvavo.android.ActivityLifeCycleDispatcher
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.KonyActivityLifeCycleListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaNil
import com.solvavo.vm.LuaTable
import java.util.concurrent.Executor

/**
 * As a Kotlin object it initializes on first use, in declaration order. At that point the current
 * activity context must be a FragmentActivity, and executor must stay declared above
 * biometricPrompt, which reads it.
 */
object BiometricAuthManager : KonyActivityLifeCycleListener() {

    private val errorCodeMapper = ErrorCodeMapper

    private val keyguardManager =
        KonyApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    private val biometricManager =
        BiometricManager.from(KonyApplication.getAppContext())
    private var executor: Executor = ContextCompat.getMainExecutor(
        KonyMain.getActivityContext() as Context
    )

    private var pendingCallback: Function? = null
    /**
     * Set when authenticate posts a prompt; cleared by a result sent with done true or by
     * cancelAuthentication.
     */
    private var authInProgress = false
    private var biometricPrompt: BiometricPrompt = BiometricPrompt(
        KonyMain.getActivityContext() as FragmentActivity, executor, AuthCallback)

    init {
        ActivityLifeCycleDispatcher.addActivityLifeCycleListener(this)
    }

    /**
     * Rebinds executor and prompt to the newly created activity, executor first because the prompt
     * takes it. An AuthRunnable that is still queued uses the new prompt, because it calls
     * getPrompt only when it runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        executor = ContextCompat.getMainExecutor(
            KonyMain.getActivityContext() as Context
        )
        biometricPrompt = BiometricPrompt(
            KonyMain.getActivityContext() as FragmentActivity,
            executor,
            AuthCallback
        )
    }


    /**
     * API 23 and later ask isDeviceSecure; older releases fall back to isKeyguardSecure.
     */
    private fun isDeviceSecure(): Boolean{
        val isSecure : Boolean
        if (Build.VERSION.SDK_INT >= 23) {
            isSecure = keyguardManager.isDeviceSecure
        } else {
            isSecure = keyguardManager.isKeyguardSecure
        }

        return isSecure
    }

    fun getErrorCodeMapper(): (Int) -> Int {
        return this.errorCodeMapper
    }



    /**
     * params[0] must be a Lua number (a Double), truncated to the mode. Mode 0 maps
     * canAuthenticate() through ErrorCodeMapper, so 0 becomes 5000 and 11 becomes 5005. Mode 1
     * gives 5000 or 5005 from isDeviceSecure, and the mapper returns these unchanged because it
     * passes unlisted codes through. Any other mode throws LuaError.
     */
    fun getStatusForAuthenticationMode(params: Array<Any?>?): Array<Any?> {

        if (params == null || params.isEmpty())
            throw LuaError(0,"KonyFingerPrintManager","Invalid arguments for getStatusForAuthenticationMode()")

        val status : Int = when (val authMode = (params!![0] as Double).toInt()){
            0 -> biometricManager.canAuthenticate()

            1 -> if (isDeviceSecure()) 5000 else 5005

            else -> throw LuaError(0,"KonyFingerPrintManager","Invalid param for getStatusForAuthenticationMode()")

        }

        return arrayOf<Any?>(this.getErrorCodeMapper()(status))

    }



    /**
     * Requires a mode number, a callback function and an options table, and accepts only mode 0.
     * Argument errors, and a nil or non-string promptMessage, throw LuaError before any state
     * changes.
     */
    @Synchronized
    @Throws(LuaError::class)
    fun authenticate(params: Array<Any?>?) {

        if (params == null || params.size < 3)
            throw LuaError(0,"KonyFingerPrintManager","Invalid arguments for authenticate()")

        if (params[0] !is Double || params[1] !is Function || params[2] !is LuaTable )
            throw LuaError(0,"KonyFingerPrintManager","Invalid arguments for authenticate()")

        // toInt truncates, so 0.7 is accepted as mode 0.
        val authenticationMode = (params[0] as Double).toInt()

        if(authenticationMode != 0)
            throw LuaError(0,"KonyFingerPrintManager","Invalid authenticationMode")

        // The earlier prompt stays the one in progress; this call only gets the busy code.
        if(authInProgress) { sendResult(5004, "", params?.get(1) as Function, false); return }

        val promptBuilder : BiometricPrompt.PromptInfo.Builder = BiometricPrompt.PromptInfo.Builder()
        val authenticateOptions = params?.get(2) as LuaTable

        val promptMessage: Any = authenticateOptions.getTable("promptMessage")

        if ( promptMessage !is String ) { throw LuaError(0,"KonyFingerPrintManager","Invalid prompt Message") }

        promptBuilder.setTitle(promptMessage)

        var deviceCredentials = false

        // For optional keys, a missing value or LuaNil.nil is skipped, and a value of the wrong
        // type is dropped by the as? cast rather than raising an error.
        val subTitle = authenticateOptions.getTable("subTitle")

        if (subTitle != null) {
            var sub: String? = null
            if (subTitle != LuaNil.nil) sub = subTitle as? String
            if (sub != null) promptBuilder.setSubtitle((sub))
        }

        val description = authenticateOptions.getTable("description")
        if (description != null) {
            var desc: String? = null
            if (description != LuaNil.nil) desc = description as? String
            if (desc != null) promptBuilder.setDescription((desc))
        }

        // Device credentials are allowed only if the value converts to Boolean true and the device
        // is secure; otherwise a negative button is set below.
        val deviceCredentialAllowed = authenticateOptions.getTable("deviceCredentialAllowed")

        if (deviceCredentialAllowed != null) {
            var deviceCred: Any? = null
            if (deviceCredentialAllowed != LuaNil.nil) deviceCred = deviceCredentialAllowed
            if (deviceCred != null) {
                val deviceCredObj = CommonUtil.toBoolean(deviceCred)
                if (deviceCredObj is Boolean && deviceCredObj && isDeviceSecure()) {
                    promptBuilder.setDeviceCredentialAllowed(deviceCredObj)
                    deviceCredentials = true
                }
            }
        }


        // The library's PromptInfo builder rejects a negative button together with device
        // credentials and requires one otherwise. So it is set only here, with a default label
        // when negativeButtonText is missing, nil or not a string.
        if (!deviceCredentials) {
            val negBtnText = authenticateOptions.getTable("negativeButtonText")
            var text: String? = "Negative Button"
            if (negBtnText != null) {
                var negText: Any? = null
                if (negBtnText != LuaNil.nil) negText = negBtnText
                if (negText is String) {
                    text = negText
                }
            }
            text?.let { promptBuilder.setNegativeButtonText(it) }
        }


        val confirmationRequired = authenticateOptions.getTable("confirmationRequired")

        if (confirmationRequired != null) {

            val confirmation = if (confirmationRequired != LuaNil.nil) confirmationRequired else null

            if (confirmation != null) {
                val confirmationObj = CommonUtil.toBoolean(confirmation)
                if (confirmationObj is Boolean) promptBuilder.setConfirmationRequired(confirmationObj)
            }
        }


        // Retain a copy of the callback locally to return the result via this callback

        pendingCallback = params?.get(1) as Function

        // The callback is stored before this point so that AuthCallback can reach it through
        // getCallback.
        val promptInfo = promptBuilder.build()

        // launchPrompt only posts the work, so the prompt appears after this method returns.
        // authInProgress is still set within this synchronized call, so any later authenticate
        // sees it.
        launchPrompt(promptInfo)

        authInProgress = true

    }


    /**
     * Clears the busy flag itself rather than waiting for a callback, so the next authenticate is
     * accepted at once.
     */
    @Synchronized
    fun cancelAuthentication(){
        biometricPrompt.cancelAuthentication()
        authInProgress = false
    }


    /**
     * Queues an AuthRunnable on the UI thread, where the prompt is shown; the runnable looks up
     * the prompt only when it runs.
     */
    @Synchronized
    private fun launchPrompt(promptInfo: BiometricPrompt.PromptInfo) {

        KonyMain.postToUiThread(AuthRunnable(promptInfo))

    }



    /**
     * Entry point for AuthCallback. done defaults to true and ends the in-progress state, while a
     * failed attempt passes false.
     */
    @Synchronized
    fun notifyResult(status: Int, message: String, callback: Function?, done: Boolean = true){
        sendResult(status,message,callback,done)
    }

    /**
     * Clears the busy flag even when there is no callback, unless the prompt is still showing
     * (done false). The message has what = 1, the callback in obj, and status and message under
     * key0 and key1.
     */
    @Synchronized
    private fun sendResult(status: Int, message: String, callback: Function?, done: Boolean = true){

        if (done) authInProgress = false

            if (callback == null) return


            val data = Bundle(2)

            data.putSerializable("key0", status)
            data.putSerializable("key1", message)


            val msg = Message.obtain()
            msg.what =1
            msg.obj = callback
            msg.data = data

            KonyMain.getMainHandler().sendMessage(msg)

        }

    /**
     * Returns the callback of the latest accepted authenticate; nothing resets it after a result.
     */
    fun getCallback(): Function?{
        return pendingCallback
    }

    fun getPrompt(): BiometricPrompt{
        return biometricPrompt
    }


    /**
     * Each fingerprint, face or iris entry in the table's list gets 1.0 when the system feature is
     * present, 2.0 when it is absent, and 3.0 when the SDK is too old to ask. Fingerprint needs a
     * level above API 22; face and iris need one above API 28. Other entries are skipped, so
     * fingerprint and pin yield only a fingerprint key.
     */
    @Throws(LuaError::class)
    fun checkFeatureAvailability(params: Array<Any?>?): LuaTable {

        if (params == null || params.isEmpty() || params[0] !is LuaTable)
            throw LuaError(0,"KonyFingerPrintManager","Invalid arguments for checkFeatureAvailability()")

        val authModeTable = LuaTable()
        val paramsTable = params[0] as LuaTable
        for (key in paramsTable.list) {

            if (key == "fingerprint") {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    val deviceManager: PackageManager =
                        KonyApplication.getAppContext().getPackageManager()
                    val hasSupport: Boolean = deviceManager.hasSystemFeature("android.hardware.fingerprint")
                    authModeTable.setTable(key as String,  if (hasSupport) 1.0 else 2.0)
                } else {
                    authModeTable.setTable(key as String,  3.0)
                }
            } else if (key == "face") {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    val deviceManager: PackageManager =
                        KonyApplication.getAppContext().getPackageManager()
                    val hasSupport: Boolean = deviceManager.hasSystemFeature("android.hardware.biometrics.face")
                    authModeTable.setTable(key as String,  if (hasSupport) 1.0 else 2.0)
                } else {
                    authModeTable.setTable(key as String,  3.0)
                }
            } else if (key == "iris") {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    val deviceManager: PackageManager =
                        KonyApplication.getAppContext().getPackageManager()
                    val hasSupport: Boolean = deviceManager.hasSystemFeature("android.hardware.biometrics.iris")
                    authModeTable.setTable(key as String,  if (hasSupport) 1.0 else 2.0)
                } else {
                    authModeTable.setTable(key as String,  3.0)
                }
            }
        }

        return authModeTable

    }



    object AuthCallback : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {

            KonyApplication.getLogger().log(0, "KonyFingerPrintManager", " onAuthenticationError() " + errorCode + " -- " + errString)
            // Library error codes go through the mapper, e.g. 13 to 5003 and 10 to 5002, and
            // unlisted codes are sent as they are. done defaults to true, so every error ends the
            // attempt.
            notifyResult(getErrorCodeMapper().invoke(errorCode), errString.toString(), getCallback())

        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {

            KonyApplication.getLogger().log(0, "KonyFingerPrintManager", " onAuthenticationSucceeded() ")
            notifyResult( 5000,"Authentication Success", getCallback())


        }

        /**
         * Runs on each rejected attempt while the prompt stays open, so the callback can fire
         * several times per authenticate and the prompt stays in progress.
         */
        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()

            notifyResult(5001, "Authentication Failed", getCallback(), false)

        }
    }

}
