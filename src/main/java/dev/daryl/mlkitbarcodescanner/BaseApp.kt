/*
 * An Application subclass whose onCreate only calls the superclass and adds no setup.
 */
package dev.daryl.mlkitbarcodescanner

import android.app.Application

class BaseApp: Application() {

    override fun onCreate() {
        super.onCreate()

    }
}
