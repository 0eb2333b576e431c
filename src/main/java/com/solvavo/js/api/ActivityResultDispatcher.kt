/*
 * Targets that are not a Function, null included, are ignored; otherwise the codes are spread into
 * a new array that is passed to executeAsync.
 */
package com.solvavo.js.api

import com.solvavo.vm.Function

/**
 * Hands an activity result on to the script callback the listener holds, with the codes given.
 */
internal object ActivityResultDispatcher {
    fun deliverResult(callbackTarget: Any?, vararg codes: Any?) {
        (callbackTarget as? Function)?.executeAsync(arrayOf(*codes))
    }
}
