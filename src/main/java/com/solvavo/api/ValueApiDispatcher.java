package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

/**
 * A library whose calls run on the VM thread and return their result: a call from another thread
 * waits for its ValueDispatchTask there.
 */
public abstract class ValueApiDispatcher implements Library {
	/** Result of the last dispatched call. */
	Object[] result;

	@Override
	public Object[] execute(String methodName, Object[] params) {
		if (Thread.currentThread() == KonyMain.getVmHandler().getThread()) {
			return dispatchInV8(methodName, params);
		}
		synchronized (this) {
			return ImageApiDispatcher.await(new ValueDispatchTask(this, methodName, params), false) ? result : null;
		}
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		return execute(getMethods()[methodIndex], params);
	}

	protected abstract Object[] dispatchInV8(String methodName, Object[] params);
}
