/*
 * Bridges Lua script calls to the AndroidX biometric library. It checks which authenticators a
 * device can use, sends the user to the system enrollment or lock-screen settings, and runs a
 * BiometricPrompt. parseAuthenticators turns script authenticator values into a BiometricManager
 * bit mask, and the companion maps translate platform result codes into the app's status codes.
 * Every result reaches Lua asynchronously as a Message with what = 1 sent to the main handler,
 * carrying the target Function in obj and the payload in a Bundle. Enrollment outcomes arrive
 * later through onActivityResult, using the callback saved by enrollBiometrics, and prompt
 * outcomes arrive through the shared AuthCallback, using the callback saved by authenticate.
 */
package app.ar

import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.Settings
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.android.ActivityLifeCycleDispatcher
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.KonyActivityLifeCycleListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaNil
import com.solvavo.vm.LuaTable

/**
 * Single instance, registered as an activity lifecycle listener so it can rebuild the prompt in
 * onCreate and receive enrollment results in onActivityResult. The private constructor leaves the
 * companion's instance field as the only instance.
 */
class BiometricAuth private constructor() : KonyActivityLifeCycleListener() {

    companion object {
        @JvmField
        val instance: BiometricAuth = BiometricAuth()
        /**
         * Set by authenticate just before the prompt is built, and read by AuthCallback for every
         * prompt outcome, so results go to the callback of the last call that reached that point.
         */
        private lateinit var statusCallback: Function
        /**
         * Bound to one FragmentActivity, so onCreate replaces it for each new activity. It stays
         * null when no activity existed at class load, until onCreate or showPrompt creates it.
         */
        private var biometricPrompt: BiometricPrompt? = null
        private val keyguardManager: KeyguardManager =
            KonyApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        private val biometricManager: BiometricManager = BiometricManager.from(KonyApplication.getAppContext())
        /**
         * True from a successful showPrompt until postResult runs with done = true or
         * cancelAuthentication runs; while it is set, authenticate answers with 5004 and opens
         * nothing.
         */
        private var authInProgress: Boolean = false
        /**
         * Set by enrollBiometrics and read again in startEnrollment and onActivityResult, so a
         * settings screen's result goes to the callback of the latest enrollBiometrics call.
         */
        private lateinit var enrollBiometricsCallback: Function
        /**
         * Script values arrive as Lua numbers, hence the Double keys: 4.0, 5.0 and 6.0 select
         * BIOMETRIC_STRONG, BIOMETRIC_WEAK and DEVICE_CREDENTIAL. The BIOMETRIC_WEAK bits include
         * the BIOMETRIC_STRONG bits, so any mask built with 5.0 also tests true for strong.
         */
        private val authenticatorBits: Map<Double, Int> = mapOf(
            4.0 to BiometricManager.Authenticators.BIOMETRIC_STRONG,
            5.0 to BiometricManager.Authenticators.BIOMETRIC_WEAK,
            6.0 to BiometricManager.Authenticators.DEVICE_CREDENTIAL
        )
        /**
         * Maps the prompt's authenticationType to the value placed in the success table; a type
         * not listed here yields null.
         */
        private val authenticationTypes: Map<Int, Int> = mapOf(
            BiometricPrompt.AUTHENTICATION_RESULT_TYPE_UNKNOWN to 5012,
            BiometricPrompt.AUTHENTICATION_RESULT_TYPE_DEVICE_CREDENTIAL to 5014,
            BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC to 5013
        )
        /**
         * Translates platform result codes into app status codes. Every lookup site falls back to
         * the raw code when a key is missing, so unlisted codes reach Lua unchanged;
         * BIOMETRIC_SUCCESS (0) becomes 5000.
         */
        private val errorCodes: Map<Int, Int> = mapOf(
            0 to 5000,
            1 to 5006,
            3 to 5010,
            5 to 5004,
            7 to 5009,
            9 to 5011,
            10 to 5002,
            11 to 5007,
            12 to 5008,
            13 to 5003,
            14 to 5005,
            -2 to 5015,
            -1 to 5016
        )

        /**
         * Runs once, when the companion is first used. A prompt can only be built with a live
         * FragmentActivity, so the build is skipped when none exists yet.
         */
        init {
            if (KonyMain.getActivityContext() != null) {
                biometricPrompt = BiometricPrompt(
                    KonyMain.getActivityContext() as FragmentActivity, AuthCallback.instance
                )
            }
            // Registration is what routes onCreate and onActivityResult to this object; without
            // it, enrollment results would never be reported.
            ActivityLifeCycleDispatcher.addActivityLifeCycleListener(instance)
        }

        fun getBiometricPrompt(): BiometricPrompt? = biometricPrompt

        /**
         * isDeviceSecure exists only from API 23, so older devices fall back to isKeyguardSecure.
         * Used wherever the code must know whether a PIN, pattern or password is set.
         */
        private fun isDeviceSecure(): Boolean {
            return if (Build.VERSION.SDK_INT >= 23) {
                keyguardManager.isDeviceSecure
            } else {
                keyguardManager.isKeyguardSecure
            }
        }

        /**
         * Wraps a bare status code as {statusCode = n} under key0 and posts it the same way
         * postResult does, but with a one-field payload. Used by the enrollment paths and by the
         * no-activity case of authenticate.
         */
        private fun sendStatus(callback: Any?, statusCode: Int) {
            val params = LuaTable()
            params.setTable("statusCode", statusCode)
            val bundle = Bundle(2)
            bundle.putSerializable("key0", params)

            val msg = Message.obtain()
            msg.what = 1
            msg.obj = callback
            msg.data = bundle
            KonyMain.getMainHandler().sendMessage(msg)
        }

        /**
         * ORs together the bits of every listed value. For {4.0, 6.0} the result is
         * BIOMETRIC_STRONG | DEVICE_CREDENTIAL. An empty list returns 0, which is why callers
         * check the size first.
         */
        private fun parseAuthenticators(ams: LuaTable): Int {
            var bitMask = 0
            for (am in ams.list) {
                // A non-Double entry fails the cast, and an unknown number misses the map. The
                // thrown NullPointerException lets one catch handle both cases, rethrowing them as
                // a single LuaError that names the bad value.
                val value = try {
                    authenticatorBits[am as Double] ?: throw NullPointerException()
                } catch (e: Exception) {
                    throw LuaError(
                            0, "KonyFingerPrintManager", "Invalid value for authenticators : $am"
                    )
                }
                bitMask = bitMask or value
            }
            return bitMask
        }
    }

    //region KonyActivityLifeCycleListener implementation

    override fun onCreate(savedInstanceState: Bundle?) {
        // Rebuilds the prompt against the newly created activity, since a prompt keeps the
        // FragmentActivity it was made with. AuthCallback is a singleton, so results still reach
        // the same handlers.
        biometricPrompt = BiometricPrompt(
            KonyMain.getActivityContext() as FragmentActivity, AuthCallback.instance
        )
        return
    }

    //endregion

    //region Enrollment Functions

    fun enrollBiometrics(args: Array<Any?>?) {
        // Expects one table with non-nil authenticators and callback fields. A missing table
        // raises a LuaError with code 0; a nil field raises one with code 101.
        if (args == null || args.size == 0 || args[0] !is LuaTable) {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid params for enrollBiometrics()")
        }
        if ((args[0] as LuaTable).getTable("authenticators") == LuaNil.nil || (args[0] as LuaTable).getTable(
                "callback"
            ) == LuaNil.nil
        ) {
            throw LuaError(101, "Error", "Null or invalid object passed")
        }

        val authenticators = (args[0] as LuaTable).getTable("authenticators")

        // An authenticators value that is present but is not a table, or is empty, falls back to
        // DEVICE_CREDENTIAL alone; authenticate rejects the same input instead.
        val authenticatorMask = if (authenticators is LuaTable && authenticators.size() > 0) {
            parseAuthenticators(authenticators)
        } else {
            BiometricManager.Authenticators.DEVICE_CREDENTIAL
        }

        // Stored before the activity check so that the 5022 status can still be delivered.
        enrollBiometricsCallback = (args[0] as LuaTable).getTable("callback") as Function
        if (KonyMain.getActivityContext() == null) {
            sendStatus(enrollBiometricsCallback, 5022)
            return
        }

        // Because BIOMETRIC_WEAK contains the BIOMETRIC_STRONG bits, canUseStrong is true whenever
        // canUseWeak is; only a mask built from {4.0} alone has strong without weak.
        val canUseWeak: Boolean = authenticatorMask and BiometricManager.Authenticators.BIOMETRIC_WEAK == BiometricManager.Authenticators.BIOMETRIC_WEAK
        val canUseCred: Boolean = authenticatorMask and BiometricManager.Authenticators.DEVICE_CREDENTIAL == BiometricManager.Authenticators.DEVICE_CREDENTIAL
        val canUseStrong: Boolean = authenticatorMask and BiometricManager.Authenticators.BIOMETRIC_STRONG == BiometricManager.Authenticators.BIOMETRIC_STRONG
        var showMessage = true

        // From API 30, one canAuthenticate call on the whole mask decides the path. NONE_ENROLLED
        // opens biometric enrollment limited to the same mask, under request 7111; SUCCESS reports
        // 5018; UNSUPPORTED and NO_HARDWARE fall through to 5019; any other code is mapped through
        // errorCodes.
        if (Build.VERSION.SDK_INT >= 30) {
            val result = try {
                biometricManager.canAuthenticate(authenticatorMask)
            } catch (e: Exception) {
                sendStatus(enrollBiometricsCallback, 5015)
                KonyApplication.getLogger().log(2, "KonyFingerPrintManager", e.message)
                return
            }
            if (result == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                val enrollIntent = Intent(Settings.ACTION_BIOMETRIC_ENROLL)
                enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, authenticatorMask)
                KonyMain.getActivityContext().startActivityForResult(enrollIntent, 7111)
                showMessage = false
            } else if (result == BiometricManager.BIOMETRIC_SUCCESS) {
                sendStatus(enrollBiometricsCallback, 5018)
                showMessage = false
            } else if (result != BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED && result != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
                sendStatus(enrollBiometricsCallback, errorCodes[result] ?: result)
                showMessage = false
            }
        } else if (Build.VERSION.SDK_INT >= 28) {
            // On API 28 and 29 the enrollment screen takes no mask, so a strong-only request ends
            // with 5019. Every other mask goes to startEnrollment, which checks weak biometrics
            // and the lock screen separately.
            if ((!canUseCred && !canUseWeak && canUseStrong)) {
                showMessage = true
            } else {
                startEnrollment(canUseCred, canUseWeak)
                showMessage = false
            }
        } else if (canUseCred) {
            // Below API 28 only the credential path is offered; a mask without DEVICE_CREDENTIAL
            // ends with 5019.
            startEnrollment(true, false)
            showMessage = false
        }
        if (showMessage) sendStatus(enrollBiometricsCallback, 5019)
    }

    //endregion

    //region showEnrollmentFor
    private fun startEnrollment(canUseCred: Boolean, canUseWeak: Boolean) {
        // With both weak and credential allowed, an existing lock screen already counts as ready
        // (5018) with no biometric check, and without one the call retries as biometrics only.
        // With weak alone, canAuthenticate(BIOMETRIC_WEAK) decides, and NONE_ENROLLED opens
        // fingerprint enrollment under request 7112. With credential alone, a secure device
        // reports 5018; otherwise the new-password screen opens under request 7113.
        var showMessage = true
        if (canUseWeak) {
            val testResult = try {
                if (canUseCred && canUseWeak) {
                    if (!isDeviceSecure()) {
                        startEnrollment(false, true) // for cases where credentials are absent, drop canUseCred and proceed
                        return
                    }
                    sendStatus(enrollBiometricsCallback, 5018)
                    return
                }
                biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
            } catch (e: Exception) {
                // Without credentials to fall back on, a failed check is logged at level 2 and
                // ends with 5019.
                if (!canUseCred) {
                    KonyApplication.getLogger().log(2, "KonyFingerPrintManager", e.message)
                    sendStatus(enrollBiometricsCallback, 5019)
                    return
                }
                startEnrollment(true, false)
                // reported below through the mapped status of -1
                -1
            }
            when (testResult) {
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                    val enrollIntent = Intent(Settings.ACTION_FINGERPRINT_ENROLL)
                    KonyMain.getActivityContext().startActivityForResult(enrollIntent, 7112)
                    showMessage = false
                }
                BiometricManager.BIOMETRIC_SUCCESS -> {
                    sendStatus(enrollBiometricsCallback, 5018)
                    showMessage = false
                }
                // No usable biometric hardware leaves showMessage set, so 5019 is sent below.
                BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED, BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                }
                else -> {
                    sendStatus(enrollBiometricsCallback, errorCodes[testResult] ?: testResult)
                    showMessage = false
                }
            }
        } else if (isDeviceSecure()) {
            sendStatus(enrollBiometricsCallback, 5018)
            showMessage = false
        } else {
            val credentialsIntent = Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD)
            KonyMain.getActivityContext().startActivityForResult(credentialsIntent, 7113)
            showMessage = false
        }
        if (showMessage) sendStatus(enrollBiometricsCallback, 5019)
    }
    //endregion

    //region onActivityResult

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the three enrollment request codes are handled here; other results get only the
        // superclass call.
        if (requestCode == 7111 || requestCode == 7112 || requestCode == 7113) {
            // From API 30 the settings screen's resultCode decides: 0 or 2 sends 5021, 1 or 3
            // sends 5020, and any other code sends nothing.
            if (Build.VERSION.SDK_INT >= 30) {
                when (resultCode) {
                    0, 2 -> sendStatus(enrollBiometricsCallback, 5021)
                    1, 3 -> sendStatus(enrollBiometricsCallback, 5020)
                }
            } else if (Build.VERSION.SDK_INT >= 28) {
                // On API 28 and 29 the resultCode is ignored and the device is checked again: the
                // password screen (7113) by isDeviceSecure, the biometric screens by
                // canAuthenticate(BIOMETRIC_WEAK). If no fingerprint was added, that check is not
                // SUCCESS and 5021 is sent.
                if (requestCode == 7113) {
                    if (isDeviceSecure()) {
                        sendStatus(enrollBiometricsCallback, 5020)
                    } else {
                        sendStatus(enrollBiometricsCallback, 5021)
                    }
                    return
                }
                val canAuthenticate = try {
                    biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                } catch (e: Exception) {
                    sendStatus(enrollBiometricsCallback, 5019)
                    KonyApplication.getLogger().log(2, "KonyFingerPrintManager", e.message)
                    return
                }
                if (canAuthenticate != BiometricManager.BIOMETRIC_SUCCESS) {
                    sendStatus(enrollBiometricsCallback, 5021)
                } else {
                    sendStatus(enrollBiometricsCallback, 5020)
                }
            } else {
                // Below API 28 only the credential screen can have been started, so the
                // lock-screen state decides the result.
                if (isDeviceSecure()) {
                    sendStatus(enrollBiometricsCallback, 5020)
                } else {
                    sendStatus(enrollBiometricsCallback, 5021)
                }
            }
        }
    }
    //endregion

    //region Utility Functions

    fun getStatusForAuthenticationMode(args: Array<Any?>?): Array<Any?> {
        // args[0] is the mode as a Lua number, and args[1] is an optional table holding
        // authenticators. The status comes back in a one-element array.
        if (args == null || args.isEmpty() || args[0] !is Double) {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid params for getStatusForAuthenticationMode()")
        }

        val authenticationMode = (args[0] as Double).toInt()
        // Mode 0 asks canAuthenticate about the given mask, or about BIOMETRIC_WEAK when no table
        // is passed. Mode 1 only asks whether a lock screen is set, and any other mode throws.
        val result = if (authenticationMode == 0) {
            if (args.size >= 2 && args[1] is LuaTable) {
                val authenticators = (args[1] as LuaTable).getTable("authenticators")
                if (authenticators !is LuaTable || authenticators.size() <= 0) {
                    throw LuaError(0, "KonyFingerPrintManager", "Invalid values for authenticators")
                }
                val authenticatorMask = parseAuthenticators(authenticators)
                // A check that throws yields 5015 here and -2 in the default branch; -2 maps to
                // 5015 below, so both cases end as 5015.
                try {
                    biometricManager.canAuthenticate(authenticatorMask)
                } catch (e: Exception) {
                    KonyApplication.getLogger().log(2, "KonyFingerPrintManager", e.message)
                    5015
                }
            } else {
                KonyApplication.getLogger().log(0, "KonyFingerPrintManager", "getStatusForAuthenticationMode() invoked with default Weak Authenticator")
                try {
                    biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                } catch (e: Exception) {
                    KonyApplication.getLogger().log(2, "KonyFingerPrintManager", e.message)
                    -2
                }
            }
        } else if (1 == authenticationMode) {
            // 5000 and 5005 are not keys of errorCodes, so the final lookup returns them
            // unchanged.
            if (isDeviceSecure()) {
                5000
            } else {
                5005
            }
        } else {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid param for getStatusForAuthenticationMode()")
        }

        // Example: a canAuthenticate result of BIOMETRIC_SUCCESS (0) becomes 5000, while a code
        // with no entry is returned as it is.
        return arrayOf(errorCodes[result] ?: result)
    }

    /**
     * Reports 1.0 for each requested name when the PackageManager lists the feature, 2.0 when it
     * does not, and 3.0 when the OS is too old to ask. Names other than fingerprint, face and iris
     * are skipped and get no key, so for {"fingerprint", "voice"} the output holds only
     * fingerprint.
     */
    fun checkFeatureAvailability(args: Array<Any?>?): LuaTable {
        if (args?.getOrNull(0) !is LuaTable) {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid arguments for checkFeatureAvailability()")
        }
        val output = LuaTable()
        val params = args!![0] as LuaTable
        for (param in params.list) {
            var result = 3.0
            when (param) {
                "fingerprint" -> if (Build.VERSION.SDK_INT > 22) {
                    // FEATURE_FINGERPRINT can be queried from API 23, while FEATURE_FACE and
                    // FEATURE_IRIS below need API 29.
                    val context: Context = KonyApplication.getAppContext()
                    result = if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                        2.0
                    } else {
                        1.0
                    }
                }
                "face" -> if (Build.VERSION.SDK_INT > 28) {
                    val context: Context = KonyApplication.getAppContext()
                    result = if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_FACE)) {
                        2.0
                    } else {
                        1.0
                    }
                }
                "iris" -> if (Build.VERSION.SDK_INT > 28) {
                    val context: Context = KonyApplication.getAppContext()
                    result = if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_IRIS)) {
                        2.0
                    } else {
                        1.0
                    }
                }
                else -> continue
            }
            output.setTable(param, result)
        }
        return output
    }
    //endregion

    //region User Authentication functions

    @Synchronized
    fun authenticate(args: Array<Any?>?) {
        // Arguments are the authentication mode (only 0 is accepted), the Lua callback, and a
        // table with promptMessage and optional subTitle, description, authenticators,
        // deviceCredentialAllowed, negativeButtonText and confirmationRequired.
        if (args == null || args.size < 3 || args[0] !is Double || args[1] !is Function || args[2] !is LuaTable) {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid arguments for authenticate()")
        }
        if ((args[0] as Double).toInt() != 0) {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid authenticationMode")
        }
        if (KonyMain.getActivityContext() == null) {
            sendStatus(args[1], 5022)
            return
        }
        // The earlier prompt stays the one in progress; this call only gets the busy code.
        if (authInProgress) {
            postResult(5004, "", (args[1] as Function), null, false)
            return
        }

        val promptInfoBuilder = BiometricPrompt.PromptInfo.Builder()
        var allowPinAuth = false
        val promptMessage = (args[2] as LuaTable).getTable("promptMessage")
        if (promptMessage !is String) {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid prompt Message")
        } else {
            promptInfoBuilder.setTitle(promptMessage)
        }

        // LuaNil is turned into null so the is-String check skips absent fields; non-string values
        // are ignored as well.
        var value = (args[2] as LuaTable).getTable("subTitle")
        value = if (value != LuaNil.nil) {
            value
        } else {
            null
        }
        if (value is String) {
            promptInfoBuilder.setSubtitle(value)
        }

        value = (args[2] as LuaTable).getTable("description")
        value = if (value != LuaNil.nil) {
            value
        } else {
            null
        }
        if (value is String) {
            promptInfoBuilder.setDescription(value)
        }

        val authenticators = (args[2] as LuaTable).getTable(
            "authenticators"
        )

        // Without authenticators, the older deviceCredentialAllowed flag is used, and only when a
        // lock screen exists, so the prompt never offers a credential the device lacks.
        if (authenticators == LuaNil.nil) {
            val deviceCredentialAllowed = (args[2] as LuaTable).getTable("deviceCredentialAllowed")
            CommonUtil.toBoolean(
                    if (deviceCredentialAllowed != LuaNil.nil) deviceCredentialAllowed else null
            )?.let { deviceCredsAllowed ->
                if (deviceCredsAllowed as Boolean && isDeviceSecure()) {
                    promptInfoBuilder.setDeviceCredentialAllowed(true)
                    allowPinAuth = true
                }
            }
        } else {
            // Unlike enrollBiometrics, this path treats a non-table or empty list as an error
            // rather than using a default.
            if (authenticators !is LuaTable || authenticators.size() <= 0) {
                throw LuaError(0, "KonyFingerPrintManager", "Invalid values for authenticators")
            }
            val authenticatorMask = parseAuthenticators(authenticators)
            promptInfoBuilder.setAllowedAuthenticators(authenticatorMask)
            if (authenticatorMask and BiometricManager.Authenticators.DEVICE_CREDENTIAL == BiometricManager.Authenticators.DEVICE_CREDENTIAL) {
                allowPinAuth = true
            }
        }

        // PromptInfo.Builder.build() rejects a negative button combined with device credential,
        // and requires one otherwise. So the text is set only when no credential is allowed, and a
        // missing or non-string value becomes "Negative Button".
        if (!allowPinAuth) {
            value = (args[2] as LuaTable).getTable("negativeButtonText")
            value = if (value != LuaNil.nil) {
                value
            } else {
                null
            }
            promptInfoBuilder.setNegativeButtonText(
                    if (value is String) value else "Negative Button"
            )
        }

        value = (args[2] as LuaTable).getTable("confirmationRequired")
        value = if (value != LuaNil.nil) {
            value
        } else {
            null
        }
        // Only a value that CommonUtil.toBoolean turns into a Boolean changes the setting;
        // anything else leaves the builder default.
        if (value != null) {
            val confirmationRequired = CommonUtil.toBoolean(value)
            if (confirmationRequired is Boolean) {
                promptInfoBuilder.setConfirmationRequired(confirmationRequired)
            }
        }

        statusCallback = (args[1] as Function)
        // The flag is set only after build() and posting succeed, so a failed build leaves it
        // false. postResult clears it again on every outcome that ends the prompt.
        try {
            // build() throws on inconsistent settings, and the catch reports 5015 with the
            // exception text through the callback just stored.
            val promptInfo = promptInfoBuilder.build()
            showPrompt(promptInfo)
            authInProgress = true
        } catch (e: Exception) {
            KonyApplication.getLogger().log(2, "KonyFingerPrintManager", e.message)
            postResult(5015, e.message, statusCallback, null)
        }
    }

    @Synchronized
    fun cancelAuthentication() {
        // Does nothing without an activity or a prompt; otherwise it cancels the prompt and clears
        // the busy flag so authenticate can run again.
        KonyMain.getActivityContext() ?: return
        val prompt = biometricPrompt ?: return
        prompt.cancelAuthentication()
        authInProgress = false
    }

    @Synchronized
    private fun showPrompt(promptInfo: BiometricPrompt.PromptInfo) {
        // Covers the case where no activity existed at class load and onCreate has not run since;
        // the prompt is then bound to the current activity.
        if (biometricPrompt == null) {
            biometricPrompt = BiometricPrompt(
                KonyMain.getActivityContext() as FragmentActivity, AuthCallback.instance
            )
        }
        // The prompt is shown later on the UI thread through PromptAuthRunnable, so authenticate
        // returns before the prompt appears.
        KonyMain.postToUiThread(PromptAuthRunnable(promptInfo))
        return
    }

    @Synchronized
    private fun postResult(errorCode: Int, errorMessage: String?, statusCallback: Function, result: LuaTable?, done: Boolean = true) {
        // done = false is passed for the busy reply and for rejected attempts, which must not
        // clear the flag of the prompt that is still open.
        if (done) authInProgress = false
        // The payload carries the status code under key0, the message (possibly empty or null)
        // under key1, and the result table or null under key2; the callback travels in obj.
        val bundle = Bundle(3)
        bundle.putSerializable("key0", errorCode)
        bundle.putSerializable("key1", errorMessage)
        bundle.putSerializable("key2", result)

        val msg = Message.obtain()
        msg.what = 1
        msg.obj = statusCallback
        msg.data = bundle
        KonyMain.getMainHandler().sendMessage(msg)
        return
    }

    //endregion

    class AuthCallback private constructor() : BiometricPrompt.AuthenticationCallback() {

        //authentication succeeded
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            KonyApplication.getLogger().log(0, "KonyFingerPrintManager", " onAuthenticationSucceeded() ")
            // Success sends 5000 with authenticationType mapped through authenticationTypes; for
            // example, AUTHENTICATION_RESULT_TYPE_BIOMETRIC becomes 5013.
            val resTable = LuaTable()
            resTable.setTable(
                    "authenticationType", authenticationTypes[result.authenticationType]
            )
            BiometricAuth.instance.postResult(
                    5000,
                    "Authentication Success",
                    statusCallback,
                    resTable
            )
            return
        }

        // authentication error
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            KonyApplication.getLogger().log(0, "KonyFingerPrintManager", " onAuthenticationError() $errorCode -- $errString")
            val resTable = LuaTable()
            resTable.setTable("authenticationType", null)
            // Error codes are translated the same way, so 10 becomes 5002 and 13 becomes 5003. The
            // prompt is over, so postResult clears authInProgress.
            val newErrCode = errorCodes[errorCode] ?: errorCode
            BiometricAuth.instance.postResult(newErrCode, errString.toString(), statusCallback, resTable)
            return
        }

        // authentication failed
        override fun onAuthenticationFailed() {
            // Each rejected attempt posts 5001; the prompt stays open, so authInProgress stays set.
            super.onAuthenticationFailed()
            // The table still carries authenticationType as null, so the failure payload has the
            // same shape as the error payload.
            val resTable = LuaTable()
            resTable.setTable("authenticationType", null)
            BiometricAuth.instance.postResult(
                5001,
                "Authentication Failed",
                    statusCallback,
                resTable,
                false
            )
            return
        }

        /**
         * One shared callback object is used by every prompt built in init, onCreate or
         * showPrompt, so results always go through the same statusCallback field.
         */
        companion object {
            @JvmField
            val instance: AuthCallback = AuthCallback()
        }
    }

}
