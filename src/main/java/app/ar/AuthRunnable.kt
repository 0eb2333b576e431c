/*
 * Posted by launchPrompt; when run, shows whatever prompt BiometricAuthManager holds at that
 * moment with this PromptInfo.
 */
package app.ar

import androidx.biometric.BiometricPrompt

internal class AuthRunnable(promptInfo: BiometricPrompt.PromptInfo) : Runnable {

    private val promptInfo: BiometricPrompt.PromptInfo

    override fun run() {

        BiometricAuthManager.getPrompt().authenticate(promptInfo)

    }

    init {
        this.promptInfo = promptInfo
    }

}
