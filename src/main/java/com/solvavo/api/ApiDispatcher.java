package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

/**
 * A library whose calls run on the VM thread: a call from another thread is posted there
 * (DispatchTask) and returns null at once.
 */
public abstract class ApiDispatcher implements Library {

	@Override
	public Object[] execute(String methodName, Object[] params) {
		if (Thread.currentThread() == KonyMain.getVmHandler().getThread()) {
			return dispatchInV8(methodName, params);
		}
		KonyMain.getVmHandler().post(new DispatchTask(this, methodName, params));
		return null;
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		return execute(getMethods()[methodIndex], params);
	}

	protected abstract Object[] dispatchInV8(String methodName, Object[] params);
}
