/*
 * Base for script libraries whose work must run on the VM handler's thread. execute compares the
 * calling thread with that thread: on it, dispatchInV8 runs directly; elsewhere, dispatch decides
 * how to hand the call over. await is the shared helper for subclasses that need a result and must
 * block until the posted task has run.
 */
package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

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
		return dispatch(methodName, params);
	}

	/** A call from another thread than the VM thread. */
	Object[] dispatch(String methodName, Object[] params) {
		KonyMain.getVmHandler().post(new DispatchTask(this, methodName, params));
		return null;
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		// The index is looked up in getMethods(), so both execute forms take the same path.
		return execute(getMethods()[methodIndex], params);
	}

	protected abstract Object[] dispatchInV8(String methodName, Object[] params);

	/** Runs the task on the VM thread and waits for it; false when there is no VM thread. */
	static boolean await(Runnable task, boolean front) {
		FutureTask<Void> future = new FutureTask<Void>(task, null);
		// Handler.post returning false means the looper no longer accepts messages, so nothing
		// waits.
		if (!(front ? KonyMain.getVmHandler().postAtFrontOfQueue(future) : KonyMain.getVmHandler().post(future))) {
			return false;
		}
		try {
			future.get();
			return true;
		} catch (InterruptedException e) {
			// The interrupt flag is restored so the caller can still see it.
			Thread.currentThread().interrupt();
			return false;
		} catch (ExecutionException e) {
			// A runtime exception from the task is rethrown unchanged; any other cause is wrapped.
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
		}
	}
}
