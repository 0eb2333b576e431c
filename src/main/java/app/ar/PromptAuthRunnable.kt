/*
 * A Runnable that shows the given PromptInfo on BiometricAuth's prompt, and does nothing if
 * getBiometricPrompt returns null.
 */
package app.ar

import androidx.biometric.BiometricPrompt

internal class PromptAuthRunnable(promptInfo: BiometricPrompt.PromptInfo) : Runnable {

    private val promptInfo: BiometricPrompt.PromptInfo

    override fun run() {

        BiometricAuth.getBiometricPrompt()?.authenticate(promptInfo)

    }

    init {
        this.promptInfo = promptInfo
    }

}
