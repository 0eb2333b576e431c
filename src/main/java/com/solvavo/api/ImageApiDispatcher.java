/*
 * Returns a dispatched call's result by blocking until it has run on the VM thread; callers on the
 * UI thread are put ahead of the queue.
 */
package com.solvavo.api;

import android.os.Looper;

/**
 * A library whose calls run on the VM thread and return their result: a call from another thread
 * waits for its ImageDispatchTask; one from the UI thread for an ImageResultDispatchTask put at the
 * front of the VM thread's queue.
 */
public abstract class ImageApiDispatcher extends ApiDispatcher {
	/** Result of the last dispatched call. */
	Object[] result;

	@Override
	Object[] dispatch(String methodName, Object[] params) {
		boolean fromUi = Looper.myLooper() == Looper.getMainLooper();
		// The instance lock lets one call run at a time, so result belongs to the waiting call;
		// null comes back when posting failed.
		synchronized (this) {
			return await(fromUi ? new ImageResultDispatchTask(this, methodName, params)
					: new ImageDispatchTask(this, methodName, params), fromUi) ? result : null;
		}
	}
}
