/*
 * Runs a task lifecycle on coroutines. execute launches on the main dispatcher, calls onPreExecute
 * there, switches to the IO dispatcher for doInBackground, then returns to the main thread to pass
 * the result to onPostExecute. cancel and isCancelled both rely on the job field, which is set
 * only once execute has been called.
 */
package com.solvavo.api.util

import com.solvavo.android.KonyApplication
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class CoroutineAsyncTask<Params, Progress, Result> {
    private val TAG = "CoroutineAsyncTask"
    /**
     * Each call to execute overwrites this, so cancel only reaches the most recent launch.
     */
    private lateinit var job: Job

    protected open fun onPreExecute() {}

    fun execute(vararg params: Params) {
        job = CoroutineScope(Dispatchers.Main).launch {
            onPreExecute()
            val result = withContext(Dispatchers.IO) {
                doInBackground(*params)
            }
            onPostExecute(result)
        }
    }
    fun cancel() {
        try {
            if (::job.isInitialized) {
                job.cancel()
                // onCancelled runs right away on the caller's thread, without waiting for the
                // coroutine to stop.
                onCancelled()
            } else
                KonyApplication.getLogger().log(2, TAG, "lateinit property job has not been initialized")
        } catch (e: CancellationException) {
            KonyApplication.getLogger().log(2, TAG, e.message)
        } catch (e: IllegalStateException) {
            KonyApplication.getLogger().log(2, TAG, e.message)
        }
    }
    protected open fun onCancelled() {}

    fun isCancelled(): Boolean =
        if (::job.isInitialized) {
            job.isCancelled
        } else {
            KonyApplication.getLogger().log(2, TAG, "lateinit property job has not been initialized")
            // A task that was never started reports itself as cancelled.
            true
        }
    protected abstract fun doInBackground(vararg params: Params): Result?
    protected open fun onPostExecute(result: Result?) {}
}
