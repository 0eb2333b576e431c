/*
 * Blocks callers that are off the VM thread until the call has run there, then returns its result,
 * or null if posting failed.
 */
package com.solvavo.api;

/**
 * A library whose calls run on the VM thread and return their result: a call from another thread
 * waits for its ValueDispatchTask there.
 */
public abstract class ValueApiDispatcher extends ApiDispatcher {
	/** Result of the last dispatched call. */
	Object[] result;

	@Override
	Object[] dispatch(String methodName, Object[] params) {
		synchronized (this) {
			return await(new ValueDispatchTask(this, methodName, params), false) ? result : null;
		}
	}
}
