/*
 * Posts calls from other threads ahead of everything queued on the VM thread and returns null at
 * once, before the call has run.
 */
package com.solvavo.api;

import com.solvavo.android.KonyMain;

/**
 * Like ApiDispatcher, but a call from another thread goes to the front of the VM thread's queue
 * (ThreadDispatchTask).
 */
public abstract class ThreadApiDispatcher extends ApiDispatcher {

	@Override
	Object[] dispatch(String methodName, Object[] params) {
		KonyMain.getVmHandler().postAtFrontOfQueue(new ThreadDispatchTask(this, methodName, params));
		return null;
	}
}
