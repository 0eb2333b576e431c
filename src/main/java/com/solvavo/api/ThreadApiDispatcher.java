package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

/**
 * Like ApiDispatcher, but a call from another thread goes to the front of the VM thread's queue
 * (ThreadDispatchTask).
 */
public abstract class ThreadApiDispatcher implements Library {

	@Override
	public Object[] execute(String methodName, Object[] params) {
		if (Thread.currentThread() == KonyMain.getVmHandler().getThread()) {
			return dispatchInV8(methodName, params);
		}
		KonyMain.getVmHandler().postAtFrontOfQueue(new ThreadDispatchTask(this, methodName, params));
		return null;
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		return execute(getMethods()[methodIndex], params);
	}

	protected abstract Object[] dispatchInV8(String methodName, Object[] params);
}
