/*
 * Exposes biometric operations to scripts under one namespace. execute picks a branch by api name,
 * and the shared flag chooses between the BiometricAuth singleton and BiometricAuthManager for
 * each call. Only the status and feature-availability calls return a value; the rest return null.
 * requestBiometricsEnroll acts only when the flag is true.
 */
package com.solvavo.js.api

import app.ar.BiometricAuth
import app.ar.BiometricAuthManager
import com.solvavo.android.KonyApplication
import com.solvavo.libintf.JSLibrary
import com.solvavo.vm.LuaError

class LocalAuthenticationLib : JSLibrary() {
    private val TAG = "JSFingerPrintLib"
    override fun getNameSpace(): String {
        return "kony.localAuthentication"
    }

    @Throws(LuaError::class)
    override fun execute(api: String, params: Array<Any?>): Array<Any?>? {
        KonyApplication.getLogger().log(1, TAG, " ENTER kony.localAuthentication.$api")
        var ret: Array<Any?>? = null
        when (api.intern()) {
            "getStatusForAuthenticationMode" -> {
                ret = if (useBiometricManager) BiometricAuth.instance.getStatusForAuthenticationMode(params)
                else BiometricAuthManager.getStatusForAuthenticationMode(params)
            }
            "authenticate" -> {
                if (useBiometricManager) BiometricAuth.instance.authenticate(params)
                else BiometricAuthManager.authenticate(params)
            }
            "cancelAuthentication" -> {
                if (useBiometricManager) BiometricAuth.instance.cancelAuthentication()
                else BiometricAuthManager.cancelAuthentication()
            }
            "checkFeatureAvailability" -> {
                // Wraps the single result in a one-element array.
                ret = if (useBiometricManager) arrayOfNulls<Any>(1).also { it[0] = BiometricAuth.instance.checkFeatureAvailability(params) }
                else arrayOfNulls<Any>(1).also { it[0] = BiometricAuthManager.checkFeatureAvailability(params) }
            }
            "requestBiometricsEnroll" ->
                if (useBiometricManager) BiometricAuth.instance.enrollBiometrics(params)
            else -> throw LuaError(0, TAG, "Invalid API $api")
        }
        // Not reached when an unknown name throws LuaError.
        KonyApplication.getLogger().log(1, TAG, " EXIT kony.localAuthentication.")
        return ret
    }

    companion object {
        private var useBiometricManager = true
        @JvmStatic
        fun setUseBiometricManager(enabled: Boolean) {
            useBiometricManager = enabled
        }
    }
}
