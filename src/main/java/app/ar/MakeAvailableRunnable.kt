/*
 * When run, which happens after being posted to the UI thread, creates a fresh
 * GooglePlayServicesManager and calls makeGooglePlayServicesAvailable with the held callback cast
 * to Function.
 */
package app.ar

import com.solvavo.vm.Function

internal class MakeAvailableRunnable internal constructor(private val callback: Any): Runnable {
    override fun run() {
        val googlePlayServicesManager = GooglePlayServicesManager()
        googlePlayServicesManager.makeGooglePlayServicesAvailable(callback as Function)
    }
}
